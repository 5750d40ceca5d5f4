/*
 * Sends a single GET request for a URL through a BaseNetworkTask with the configured user agent,
 * without keeping the task or reading a response.
 */
package com.elrilor.view.plugplay.networking.tracking;

import com.elrilor.view.plugplay.networking.BaseNetworkTask;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;

public class OpenXServerConnection {

    public static void fireAndForget(String resourceURL) {
        BaseNetworkTask task = new BaseNetworkTask(null);
        BaseNetworkTask.GetUrlParams params = new BaseNetworkTask.GetUrlParams();

        params.url = "" + resourceURL;
        params.requestType = "GET";
        params.userAgent = BFAConfiguration.userAgent;
        task.execute(params);
    }

}
