/*
 * Serialises the user's year of birth and gender into a fresh JSONObject on each call, passing
 * null fields on to toJSON.
 */
package com.elrilor.view.plugplay.models.openrtb.bidRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseBid {

	public Integer yob = null;
	public String gender = null;
	private JSONObject jsonObject;

	@Override
	public JSONObject getJsonObject() throws JSONException {
		jsonObject = new JSONObject();
		toJSON(jsonObject, "yob", yob);
		toJSON(jsonObject, "gender", gender);
		return jsonObject;
	}
}
