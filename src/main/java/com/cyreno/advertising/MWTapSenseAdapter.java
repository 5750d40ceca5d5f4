/*
 * Adapts a TapSense interstitial: request creates the interstitial once with this adapter as
 * listener and asks it to load, readiness comes from the SDK's isReady, and display shows it only
 * when ready. The listener callbacks map loaded, failed and dismissed to the base class's success,
 * error and dismissal reports.
 */
package com.cyreno.advertising;

import com.tapsense.android.publisher.TSErrorCode;
import com.tapsense.android.publisher.TapSenseAds;
import com.tapsense.android.publisher.TapSenseInterstitial;
import com.tapsense.android.publisher.TapSenseInterstitialListener;

import org.json.JSONObject;

public class MWTapSenseAdapter extends MWAdNetAdapter implements TapSenseInterstitialListener {
	private TapSenseInterstitial ad;

	@Override
	public void adapterInit(JSONObject jsonObject) {
		netName = "TapSense";

		if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing for source=" + sourceName);
		} else {
			checkUnity();
		}
	}

	@Override
	public String getSDKVersion() {
		return TapSenseAds.getSDKVersion();
	}

	@Override
	public boolean startNet() {
		return true;
	}

	@Override
	public boolean isAdReady() {
		// False until request has created the interstitial.
		if (ad == null || !ad.isReady()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean request() {
		if (ad == null) {
			// Created lazily on the first request and reused for every later one, since startNet
			// does no setup.
			ad = new TapSenseInterstitial(activity, netID, false);
			ad.setListener(this);
		}

		ad.requestAd();
		return true;
	}

	@Override
	public boolean display() {

		if (isAdReady()) {
			controller.setNoStartStop();
			ad.showAd();
			return true;
		}

		return false;
	}

	@Override
	public void onInterstitialLoaded(TapSenseInterstitial ad) {
		requestSuccess();
	}

	@Override
	public void onInterstitialFailedToLoad(TapSenseInterstitial ad, TSErrorCode error) {
		requestError();
	}

	@Override
	public void onInterstitialShown(TapSenseInterstitial ad) {
	}

	@Override
	public void onInterstitialDismissed(TapSenseInterstitial ad) {
		adDismissed();
	}

}
