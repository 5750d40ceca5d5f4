package com.elrilor.view.plugplay.networking.parameters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;

/**
 * The request's parameters: publisher and traffic entries, and the OpenRTB JSON under "openrtb".
 */
public class UserParameters {

    private static String openRTBKey = "openrtb";
    private Hashtable<String, String> parameters = new Hashtable<>();

    /**
     * Adds the entries to those already set, so the OpenRTB entry stays.
     */
    public void setParameters(Hashtable<String, String> params) {
        // Keys already present are overwritten, "openrtb" included; a null key or value throws.
        parameters.putAll(params);
    }

    public Hashtable<String, String> getParameters() {
        return parameters;
    }

    /**
     * The OpenRTB JSON of the ad call parameters joins the parameters, URL-encoded.
     */
    public void setBidderLiteOpenRTBParameters(AdCallParams adCallParams) throws JSONException {
        try {
            // The JSON is stored already URL-encoded.
            parameters.put(openRTBKey, URLEncoder.encode(adCallParams.getJsonObject().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException ignore) {
        }
    }

    public enum OXMConnectionType {
        OFFLINE, WIFI, CELL, UNKNOWN
    }
}
