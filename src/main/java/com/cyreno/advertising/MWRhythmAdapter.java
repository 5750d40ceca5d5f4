/*
 * Wraps a RhythmOne full-screen ad: startNet creates one ad object and subscribes to its loaded,
 * stopped and error events, request builds the load parameters once and calls initAd, and display
 * starts a loaded ad. The adReady flag, set on AdLoaded and cleared at display, decides readiness,
 * and onEvent turns loaded, stopped, error and click events into the base class's success,
 * dismissal, error and click reports.
 */
package com.cyreno.advertising;

import android.os.Build;

import com.rhythmone.ad.sdk.RhythmEvent;
import com.rhythmone.ad.sdk.RhythmEventListener;
import com.rhythmone.ad.sdk.RhythmOneAd;

import java.util.HashMap;

import org.json.JSONObject;

public class MWRhythmAdapter extends MWAdNetAdapter implements RhythmEventListener {
	/**
	 * Set by AdLoaded and cleared when display starts the ad; isAdReady also needs ad to exist.
	 */
	private boolean adReady;

	private RhythmOneAd ad = null;
	/**
	 * Built on the first request and reused by every later one.
	 */
	private HashMap<String, String> params = null;
	private boolean noSkip;

	@Override
	public void adapterInit(JSONObject jsonObject) {
		netName = "Rhythm";

		if (netID == null) {
			unusable = true;
			controller.logConfigError("Source=" + sourceName + ", netid is missing");
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			unusable = true;
			log("not compatible with this version of Android");
		} else {
			if (!getSDKVersion().equals("6.4")) {
				controller.logConfigError("Source=" + sourceName + ", sdk version mismatch");
			}
			// noskip of 1 hides the skip button; any other value leaves the choice to rewarded.
			if (getPositiveIntParam(jsonObject, "noskip", 0) == 1) {
				noSkip = true;
			} else {
				noSkip = false;
			}
		}
	}

	@Override
	public String getSDKVersion() {
		return RhythmOneAd.getSDKVersion();
	}

	@Override
	public boolean startNet() {
		if (ad == null) {
			// If creating the ad and adding listeners changed the default uncaught-exception
			// handler, the one captured here is put back.
			Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

			ad = new RhythmOneAd(activity);

			ad.addRhythmEventListener(RhythmEvent.AdLoaded, this);
			ad.addRhythmEventListener(RhythmEvent.AdStopped, this);
			ad.addRhythmEventListener(RhythmEvent.AdError, this);

			if (defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler()) {
				log("restoring default exception handler");
				Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
			}
		}

		return true;
	}

	@Override
	public boolean request() {
		// An ad already loaded is reported at once without another load.
		if (isAdReady()) {
			requestSuccess();
		} else {
			if (params == null) {
				params = new HashMap<String, String>();
				params.put("appId", netID);
				params.put("placement", "screenchange");
				params.put("fullscreen", "true");
				// adType 0 asks for video, 1 for display, anything else for all media types.
				if (adType == 0) {
					params.put("mediaType", "video");
				} else if (adType == 1) {
					params.put("mediaType", "display");
				} else {
					params.put("mediaType", "all");
				}

				// Rewarded ads and noskip sources both hide the skip button.
				if (rewarded || noSkip) {
					params.put("skipButtonVisible", "false");
				} else {
					params.put("skipButtonVisible", "true");
				}
			}
			// ad is created in startNet, so request relies on startNet having run first.
			ad.initAd(params);
		}

		return true;
	}

	@Override
	public boolean isAdReady() {
		if (ad == null) {
			return false;
		} else {
			return adReady;
		}
	}

	@Override
	public boolean display() {

		if (isAdReady()) {
			controller.setNoStartStop();
			// Cleared before startAd so the same ad is not reported ready during or after
			// playback.
			adReady = false;
			ad.startAd();

			return true;
		}

		return false;
	}

	@Override
	public void onEvent(RhythmEvent evt, HashMap<String, String> info) {
		if (evt == RhythmEvent.AdStopped) {
			adDismissed();
		} else if (evt == RhythmEvent.AdLoaded) {
			adReady = true;
			requestSuccess();
		} else if (evt == RhythmEvent.AdError) {
			String errorCode;

			// The error code is only logged; it does not change how the error is handled.
			if (info != null && !info.isEmpty() && info.containsKey("errorCode")) {
				errorCode = info.get("errorCode");
				log("errorCode=" + errorCode);
			}
			// Discard duplicate error events so they don't cause more than one retry
			if (!requestInProgress) {
				log("duplicate AdError event discarded");
			} else {
				requestError();
			}
		} else if (evt == RhythmEvent.AdClickThru) {
			reportClick();
		}
	}

}
