package com.elrilor.view.plugplay.sdk.deviceData.listeners;

/**
 * Told when BFAConfiguration.init has filled the configuration and created the managers.
 */
public interface SDKInitListener {
    /**
     * Runs on the thread that called init, before init returns.
     */
    void onSDKInit();
}
