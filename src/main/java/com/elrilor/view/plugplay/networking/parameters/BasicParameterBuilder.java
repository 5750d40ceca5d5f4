/*
 * Adds the parameters carried by every ad call: platform, SDK version and the MRAID list. It then
 * adds an optional AdTruth value and the publisher's own key-value pairs from the public
 * parameters table. Each step takes the URL returned by the previous one.
 */
package com.elrilor.view.plugplay.networking.parameters;

import android.text.TextUtils;

import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.sdk.BFAManagersResolver;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.AdTruthListener;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class BasicParameterBuilder extends ParameterBuilder {

    private String custom = "c.";
    private String platform = "sp";
    private String platformValue = "Android";
    private String sdkVersion = "sv";
    private String appStoreURL = "url";
    private String mraidVal = "af";
    private String mraidVal_default = "3,5";
    private String adTruth = "tp.at.i";
    public Hashtable<String, String> parameters = new Hashtable<>();

    public BasicParameterBuilder() {
    }

    public String appendBuilderParameters(String url) {
        url = Utils.appendQueryStringParameter(url, platform, platformValue);
        url = Utils.appendQueryStringParameter(url, sdkVersion, BFAConfiguration.SDK_VERSION);
        // The MRAID value is the API list "3,5" unless Utils.avoidJSC_MOB273() returns true, in
        // which case the key is appended with an empty value.
        url = Utils.appendQueryStringParameter(url, mraidVal, Utils.avoidJSC_MOB273() ? "" : mraidVal_default);

        AdTruthListener adTruthManager = BFAManagersResolver.getInstance().getAdTruthManager();
        // Without an AdTruth manager the URL passes through unchanged.
        url = setAdtruthParams(url, adTruthManager);

        // The field starts as an empty table but is public, so a caller may have replaced it with
        // null.
        if (parameters != null) {
            url = publisherParameters(url, parameters);
        }

        return url;
    }

    private String setAdtruthParams(String url, AdTruthListener adTruthManager) {
        if (adTruthManager == null) return url;

        String autoDetectedValue = adTruthManager.readAdTruth();
        if (!TextUtils.isEmpty(autoDetectedValue)) {
            try {
                // The value is URL-encoded as UTF-8 before it is appended; if that encoding threw,
                // the parameter would be left off rather than sent unencoded.
                autoDetectedValue = URLEncoder.encode(autoDetectedValue, "UTF-8");
                url = Utils.appendQueryStringParameter(url, adTruth, autoDetectedValue);
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        return url;
    }

    private String publisherParameters(String url, Hashtable<String, String> parameters) {
        // Hashtable enumeration order is unspecified, so publisher parameters may be appended in
        // any order.
        Enumeration<String> en = parameters.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            String value = parameters.get(key);

            // skip empty values and the MRAID key so that it won't overwrite the SDK value
            if (value == null || value.equals("") || key.equals("af")) continue;

            url = Utils.appendQueryStringParameter(url, key, value);
        }

        return url;
    }
}
