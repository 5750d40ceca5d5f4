/*
 * Runs one HTTP request off the main thread and routes the outcome to a ResponseHandler.
 * doInBackground opens the connection from the first GetUrlParams and records in a GetUrlResult
 * the status code, the body or status message, any exception and the elapsed time. onPostExecute
 * then calls exactly one handler method, checking in this order: exception, non-200 status,
 * success. The result object is the only state handed from the background thread to the main
 * thread.
 */
package com.elrilor.view.plugplay.networking;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Does one HTTP request in the background and answers its ResponseHandler on the main thread, or
 * nobody when the handler is null.
 */
public class BaseNetworkTask extends AsyncTask<BaseNetworkTask.GetUrlParams, Void, BaseNetworkTask.GetUrlResult> {

    private ResponseHandler responseHandler;

    public BaseNetworkTask(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    protected GetUrlResult doInBackground(GetUrlParams... params) {
        GetUrlResult result = new GetUrlResult();
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            // Only params[0] is read. Calling execute with no params throws here, inside the try,
            // so it becomes an exception result.
            connection = (HttpURLConnection) new URL(params[0].url).openConnection();
            connection.setRequestMethod(params[0].requestType);
            if (params[0].userAgent != null) {
                connection.setRequestProperty("User-Agent", params[0].userAgent);
            }
            // getResponseCode sends the request. Any status other than 200, even another 2xx code,
            // leaves response null and keeps the server's message instead.
            result.statusCode = connection.getResponseCode();
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                result.response = readAll(connection.getInputStream());
            } else {
                result.statusMessage = connection.getResponseMessage();
            }
        } catch (Exception e) {
            result.exception = e;
        } finally {
            // Runs on success and failure alike, so the connection is released even when reading
            // the body throws.
            if (connection != null) connection.disconnect();
        }
        // Measured after the finally, so failed requests get a time too, which both error
        // callbacks receive.
        result.responseTime = System.currentTimeMillis() - start;
        return result;
    }

    /**
     * Drains the stream in 4096-byte chunks and decodes the whole body as UTF-8; the stream is
     * closed even if a read fails.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(GetUrlResult result) {
        // Under AsyncTask a cancelled task goes to onCancelled instead of here, which is how
        // cancelling silences the handler.
        if (responseHandler == null) return;

        if (result.exception != null) {
            responseHandler.processErrorSendException(result.exception, result.responseTime);
        } else if (result.statusCode != HttpURLConnection.HTTP_OK) {
            responseHandler.processError(result.statusCode + " " + result.statusMessage, result.responseTime);
        } else {
            responseHandler.processResponse(result);
        }
    }

    public static class GetUrlParams {
        public String url;
        public String requestType;
        public String userAgent;
    }

    public static class GetUrlResult {
        public String response;
        /**
         * Milliseconds from the start of the request to the end of the answer.
         */
        public long responseTime;
        /**
         * Package-private, so handlers only see response and responseTime; status and exception
         * reach them through the error callbacks.
         */
        int statusCode;
        String statusMessage;
        Exception exception;
    }
}
