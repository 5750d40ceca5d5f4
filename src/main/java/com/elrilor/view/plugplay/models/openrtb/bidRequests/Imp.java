/*
 * Serialises an impression with its interstitial flag and an optional nested banner, built by the
 * banner's own getJsonObject. A missing banner passes null to toJSON.
 */
package com.elrilor.view.plugplay.models.openrtb.bidRequests;

import com.elrilor.view.plugplay.models.openrtb.bidRequests.imps.Banner;

import org.json.JSONException;
import org.json.JSONObject;

public class Imp extends BaseBid {

	public Integer instl = null;
	public Banner banner = null;
	JSONObject jsonObject;

	@Override
	public JSONObject getJsonObject() throws JSONException {
		jsonObject = new JSONObject();
		toJSON(jsonObject, "instl", instl);
		toJSON(jsonObject, "banner", (banner != null ? banner.getJsonObject() : null));
		return jsonObject;
	}
}
