package com.elrilor.view.plugplay.networking;

/**
 * Answer of a BaseNetworkTask, on the main thread.
 */
public interface ResponseHandler {
    /**
     * Called only for status 200 with no exception; response holds the body.
     */
    void processResponse(BaseNetworkTask.GetUrlResult response);

    /**
     * A non-200 answer; the message starts with the status code, e.g. "404 Not Found".
     */
    void processError(String error, long responseTime);

    void processErrorSendException(Exception e, long responseTime);
}
