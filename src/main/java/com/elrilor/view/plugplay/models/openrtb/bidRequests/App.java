/*
 * Serialises the app's keywords into a new JSONObject on every call, storing it in the field
 * before returning it.
 */
package com.elrilor.view.plugplay.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends BaseBid {

	public String keywords = null;
	private JSONObject jsonObject;

	@Override
	public JSONObject getJsonObject() throws JSONException {
		jsonObject = new JSONObject();
		toJSON(jsonObject, "keywords", keywords);
		return jsonObject;
	}
}
