package com.elrilor.view.plugplay.utils.helpers;

/**
 * Called by ClientTimeoutTask when its delay has passed.
 */
public interface ClientTimeoutTriggered {
    /**
     * Runs on the main thread, because ClientTimeoutTask posts it to the main looper.
     */
    void handleRefresh();
}
