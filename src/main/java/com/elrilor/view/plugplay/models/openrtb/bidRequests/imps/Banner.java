/*
 * Turns a banner impression's api list into an OpenRTB JSON object; when api is unset the object
 * stays empty.
 */
package com.elrilor.view.plugplay.models.openrtb.bidRequests.imps;

import com.elrilor.view.plugplay.models.openrtb.bidRequests.BaseBid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends BaseBid {

    /**
     * Null means no "api" key at all, but an array holding only zeros or negatives still writes an
     * empty array, e.g. {0, -1} gives "api":[].
     */
    public int[] api = null;

    /**
     * Writes the set (non-zero) api values, e.g. {0, 5} gives "api":[5].
     */
    @Override
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (api != null) {
            JSONArray apiArray = new JSONArray();
            for (int value : api) {
                if (value > 0) apiArray.put(value);
            }
            toJSON(jsonObject, "api", apiArray);
        }
        return jsonObject;
    }
}
