/*
 * Builds the OpenRTB device object for a bid request from build properties, the configured user
 * agent and values cached in Utils. Each call replaces the stored JSONObject with a fresh one.
 * Optional fields are skipped when their source is missing: the hashed IDs need a non-empty IMEI,
 * and h and w need positive screen sizes.
 */
package com.elrilor.view.plugplay.models.openrtb.bidRequests;

import android.os.Build;
import android.text.TextUtils;

import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Device extends BaseBid {
	private JSONObject jsonObject;

	@Override
	public JSONObject getJsonObject() throws JSONException {
		jsonObject = new JSONObject();

		int devicetypeInt = getDeviceTypeInInt(Utils.DEVICE_TYPE);

		toJSON(jsonObject, "devicetype", devicetypeInt);

		toJSON(jsonObject, "ua", BFAConfiguration.userAgent);

		toJSON(jsonObject, "make", Build.MANUFACTURER);

		toJSON(jsonObject, "model", Build.MODEL);

		toJSON(jsonObject, "os", "Android");

		toJSON(jsonObject, "osv", Build.VERSION.RELEASE);

		// The default locale's language is used unless Utils.USER_LOCALE has a non-blank language;
		// for example, a French user locale gives fr.
		String languageCode = Locale.getDefault().getLanguage();
		Locale userLocale = Utils.USER_LOCALE;
		if (userLocale != null && !userLocale.getLanguage().trim().isEmpty()) {
			languageCode = userLocale.getLanguage().trim();
		}
		toJSON(jsonObject, "language", languageCode);

		if (!TextUtils.isEmpty(Utils.IMEI)) {
			toJSON(jsonObject, "didsha1", Utils.generateSHA1(Utils.IMEI));
			toJSON(jsonObject, "didmd5", Utils.md5(Utils.IMEI));
		}

		if (Utils.SCREENHEIGHT > 0) {
			toJSON(jsonObject, "h", Utils.SCREENHEIGHT);
		}

		if (Utils.SCREENWIDTH > 0) {
			toJSON(jsonObject, "w", Utils.SCREENWIDTH);
		}
		return jsonObject;
	}

	// OpenRTB device type: Phone = 4, Tablet = 5, Mobile/Tablet = 1; defaults to Phone
	private int getDeviceTypeInInt(String deviceType) {
		// Starts at 4, so an empty or unrecognised type such as TV also yields Phone; Tablet gives
		// 5.
		int devicetypeInt = 4;
		if (!TextUtils.isEmpty(deviceType)) {
			if (deviceType.equals("Phone")) {
				devicetypeInt = 4;
			} else if (deviceType.equals("Tablet")) {
				devicetypeInt = 5;
			} else if (deviceType.equals("Mobile/Tablet")) {
				devicetypeInt = 1;
			}
		}
		return devicetypeInt;
	}
}
