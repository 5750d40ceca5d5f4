/*
 * Wraps the AerServ SDK interstitial as an ad network adapter. adapterInit rejects a source with
 * no netid or an OS below KitKat. startNet builds one shared config with preload, precache and the
 * listener, and request makes a new interstitial from it. Listener events, run on the UI thread,
 * set readiness and report success, error, click and dismissal to the base adapter.
 */
package com.cyreno.advertising;

import android.os.Build;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;

import java.util.List;

import org.json.JSONObject;

public class MWAerServAdapter extends MWAdNetAdapter {
	private AerServInterstitial ad;
	private AerServConfig config;
	private boolean adReady;

@Override
public void adapterInit(JSONObject doc) {
	netName = "AerServ";
	if (netID == null) {
		unusable = true;
		controller.logConfigError("Source=" + sourceName + ", netid is missing");
		return;
	}

	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
		unusable = true;
		return;
	}

	checkUnity();
}

@Override
public boolean startNet() {
	config = new AerServConfig(activity, netID);
	config.setPreload(true);
	config.setPrecache(true);
	config.setEventListener(listener);
	config.enableBackButton(true);
	config.setBackButtonTimeout(5000);
	return true;
}

@Override
public boolean request() {
	// Cleared before each new interstitial, so isAdReady stays false until PRELOAD_READY arrives.
	adReady = false;
	ad = new AerServInterstitial(config);
	return true;
}

@Override
public boolean isAdReady() {
	return adReady;
}

@Override
public boolean display() {
	if (!isAdReady()) return false;
	controller.setNoStartStop();
	ad.show();
	return true;
}

private AerServEventListener listener = new AerServEventListener() {
	@Override
	public void onAerServEvent(final AerServEvent event, final List<Object> args) {
		// Events are moved to the UI thread before the adapter state is changed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (event) {
					case PRELOAD_READY:
						adReady = true;
						requestSuccess();
						break;
					
					case AD_FAILED:
						requestError();
						break;
					
					case AD_CLICKED:
						reportClick();
						break;
					
					case AD_DISMISSED:
						adDismissed();
						break;
					
					default:
						break;
				}
			}
		});
	}
};
}
