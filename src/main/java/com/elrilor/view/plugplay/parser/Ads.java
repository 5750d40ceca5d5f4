/*
 * Parses the top-level ad server response. It reads the "ads" object's chain flag, client timeout,
 * medium and record template, and checks that the template holds the {medium}, {rtype} and
 * {txn_state} placeholders that ACJBasicTracking replaces. It then builds an AdUnit for each entry
 * of "adunits". Invalid JSON text throws JSONException, while a structural problem stores a
 * message through setParseError and stops parsing early, leaving later fields unset, so callers
 * check hasParseError first.
 */
package com.elrilor.view.plugplay.parser;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads {
    public String medium;
    public String recordTemplate;
    public ArrayList<AdUnit> adUnits;
    public boolean isChain;
    public String timeout_from_adresponse;

    ////////////////////////////////////////////////////////////////////
    // Custom Error Handler
    ////////////////////////////////////////////////////////////////////
    private boolean mHasParseError;
    private String errorMsg;

    private void setParseError(boolean error, String errorMsg) { mHasParseError = error; this.errorMsg = errorMsg;}
    public String getParseErrorMsg() { return this.errorMsg; }
    protected boolean hasParseError() {return mHasParseError; }

    public Ads(String jsonString) throws JSONException {
        StringBuilder err = new StringBuilder();
        JSONObject json = new JSONObject(jsonString);
        JSONObject adsDict = json.optJSONObject("ads");

        // optJSONObject returns null when "ads" is missing or not an object; the else branch is
        // then skipped and no other field is set.
        if (adsDict == null) {
            err.append("Bad server response - [Unable to fetch ads from JSON dict!]");
            setParseError(true, err.toString());
        }
        else {
            // Only the value 1 marks a chain; a missing key reads as 0 and gives false.
            isChain = (adsDict.optInt("chain") == 1);
            // Kept as text; it is empty when the key is absent.
            timeout_from_adresponse = adsDict.optString("client_timeout");
            medium = adsDict.optString("medium");

            recordTemplate = adsDict.optString("record_tmpl");
            if (TextUtils.isEmpty(recordTemplate) == false) {

                String[] requiredParameters = {"{medium}", "{rtype}", "{txn_state}"};

                for (String parameter : requiredParameters) {
                    // Checking stops at the first missing placeholder, so the message names only
                    // that one; a template lacking {rtype} reports "missing {rtype}".
                    if (!recordTemplate.contains(parameter)) {
                        String format = "Bad server response - [Invalid record_tmpl; missing %s]";
                        String error = String.format(format, parameter);
                        setParseError(true, error);
                        break;
                    }
                }
                // The loop stores its message directly rather than through err, so this check is
                // what ends parsing.
                if (hasParseError()) {
                    return;
                }
            } else {
                err.append("Bad server response - [Unable to fetch record_tmpl from JSON dict!]");
                setParseError(true, err.toString());
                return;
            }

            JSONArray adUnitsDict = null;
            try {
                // getJSONArray throws when "adunits" is missing or not an array; the catch turns
                // that into a parse error instead of escaping the constructor.
                adUnitsDict = adsDict.getJSONArray("adunits");
            } catch (JSONException e) { err.append("Bad server response - [Unable to fetch adunits JSON dict!]");  }
            if (adUnitsDict == null) {
                setParseError(true, err.toString());
                return;
            }

            adUnits = new ArrayList<AdUnit>();
            int len = adUnitsDict.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Each element is serialized back to text for AdUnit's own parsing; an element
                    // that is not a JSON object makes the AdUnit constructor throw JSONException.
                    AdUnit au = new AdUnit(adUnitsDict.get(i).toString());
                    if (au.hasParseError()) {
                        // The first failing unit's message is appended and parsing stops, so
                        // adUnits keeps only the units before it.
                        err.append(au.getParseErrorMsg());
                        setParseError(true, err.toString());
                        return;
                    }
                    else {
                        this.adUnits.add(au);
                    }
                }
            }
            else {
                err.append("Bad server response - [Adunits field empty in JSON response!]");
                setParseError(true, err.toString());
                return;
            }
        }
    }
}
