/*
 * Appends the app name, the package name and advertising ID details from BFAConfiguration to an ad
 * call URL as query parameters, skipping any value whose source is null.
 */
package com.elrilor.view.plugplay.networking.parameters;

import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.Hashtable;

public class AppInfoParameterBuilder extends ParameterBuilder {

    private String appName = "app.name";
    private String appBundle = "app.bundle";
    private String advertisingID = "did.adid";
    private String advertisingIDEnabled = "did.adid.enabled";

    public AppInfoParameterBuilder(Hashtable<String, String> parameters) {
        // The table goes into the inherited params field, and appendBuilderParameters here does
        // not read it.
        params = parameters;
    }

    public String appendBuilderParameters(String url) {
        String retUrl = url;

        if (BFAConfiguration.getAppName() != null) {
            retUrl = Utils.appendQueryStringParameter(retUrl, appName, BFAConfiguration.getAppName());
        }
        if (BFAConfiguration.getPackageName() != null) {
            retUrl = Utils.appendQueryStringParameter(retUrl, appBundle, BFAConfiguration.getPackageName());
        }

        if (BFAConfiguration.ADID != null) {
            retUrl = Utils.appendQueryStringParameter(retUrl, advertisingID, BFAConfiguration.ADID);
            // The enabled flag is the inverse of limit-ad-tracking, so with tracking limited this
            // sends "false"; it is only sent together with the ID.
            retUrl = Utils.appendQueryStringParameter(retUrl, advertisingIDEnabled, String.valueOf(!BFAConfiguration.isLimitAdTrackingEnabled));
        }

        return retUrl;
    }
}
