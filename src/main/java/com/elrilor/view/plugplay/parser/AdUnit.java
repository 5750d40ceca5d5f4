/*
 * Parses one ad unit JSON object into its id, its refresh settings and an ordered list of
 * ChainItem objects. Invalid JSON text throws JSONException. Structural problems, such as a
 * missing or empty "chain" or a chain item that reports a parse error, are recorded through
 * setParseError, and the constructor then returns early. Callers must check hasParseError before
 * relying on chainItems.
 */
package com.elrilor.view.plugplay.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnit {
    public String auid;
    public ArrayList<ChainItem> chainItems;
    protected int refreshInterval = 0;
    protected int refreshMax = 0;

    public AdUnit(String input) throws JSONException {
        StringBuilder err = new StringBuilder();
        JSONObject adUnitDict = new JSONObject(input);

        // optString yields an empty string when "auid" is absent.
        auid = adUnitDict.optString("auid");

        // refresh_delay is read as a string, so an absent value ("") or non-numeric text leaves
        // refreshInterval at 0.
        setRefreshInterval( adUnitDict.optString("refresh_delay") );
        // optInt gives 0 when refresh_max is missing or not numeric.
        refreshMax = adUnitDict.optInt("refresh_max");

        JSONArray chainDict = null;
        try {
            // WARNING: "chain" key is required in the JSON string parsed above, else will always throw a JSON Exception error.
            chainDict = adUnitDict.getJSONArray("chain");
        } catch (JSONException e) { err.append("Bad server response - [Unable to fetch chain from JSON dict!]");  }
        // chainItems stays null on this path.
        if (chainDict == null) {
            setParseError(true, err.toString());
            return;
        }

        chainItems = new ArrayList<ChainItem>();
        // An empty chain array is an error. At the first failing item its message is appended and
        // parsing stops, leaving chainItems with only the earlier items.
        if (chainDict.length() > 0) {
            for (int i = 0; i < chainDict.length(); i++) {
                // Each element is serialized back to text for ChainItem to parse on its own.
                ChainItem ci = new ChainItem(chainDict.get(i).toString());
                if (ci.hasParseError()) {
                    err.append(ci.getParseErrorMsg());
                    setParseError(true, err.toString());
                    return;
                }
                else {
                    chainItems.add(ci);
                }
            }
        }
        else {
            err.append("Bad server response - No ad");
            setParseError(true, err.toString());
            return;
        }
    }

    private void setRefreshInterval(String refreshDelayS) {
        if ( !refreshDelayS.contentEquals("" )) {
            try {
                int refreshDelayNum = Integer.parseInt(refreshDelayS);
                // Example: "30" becomes 30000 ms; delays above about 2147483 seconds overflow int.
                refreshInterval = refreshDelayNum * 1000; //  Convert from seconds to millisec
            } catch (NumberFormatException e) {
            }
        }
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getRefreshMax() {
        return refreshMax;
    }

    ////////////////////////////////////////////////////////////////////
    // Custom Error Handler
    ////////////////////////////////////////////////////////////////////
    private boolean mHasParseError;
    private String errorMsg;

    private void setParseError(boolean error, String errorMsg) { mHasParseError = error; this.errorMsg = errorMsg;}
    public String getParseErrorMsg() { return this.errorMsg; }
    protected boolean hasParseError() {return mHasParseError; }
}
