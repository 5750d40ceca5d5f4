package com.elrilor.view.plugplay.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the OpenRTB request objects.
 */
public abstract class BaseBid {

    /**
     * Subclasses write through toJSON, so null fields are left out of the JSON.
     */
    public abstract JSONObject getJsonObject() throws JSONException;

    /**
     * Writes the value only when it is not null.
     */
    protected void toJSON(JSONObject jsonObject, String key, Object value) throws JSONException {
        if (value != null) {
            jsonObject.put(key, value);
        }
    }
}
