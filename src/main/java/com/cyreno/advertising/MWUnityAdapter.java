/*
 * Drives Unity Ads, initialized once behind a static flag and shared by every adapter instance;
 * each instance owns one zone and registers itself in the static zones map. request starts the SDK
 * on first use, then either succeeds at once or schedules requestTask to check readiness later (30
 * s after the first start, 5 s otherwise), and onUnityAdsReady shortens a pending first wait to
 * 100 ms. Finish events are forwarded to the adapter that owns the placement, which reports
 * dismissal and, for completed rewarded views, the reward.
 */
package com.cyreno.advertising;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

import org.json.JSONObject;

public class MWUnityAdapter extends MWAdNetAdapter implements IUnityAdsListener {
	private static boolean started = false;
	/**
	 * Static: set once the SDK reports any zone ready, and never cleared.
	 */
	private static boolean fetched;
	/**
	 * Per instance: true only while the first request after SDK start waits for onUnityAdsReady to
	 * shorten its timer.
	 */
	private boolean requestWaiting;
	/**
	 * Static, so while any zone plays, no instance reports ready.
	 */
	private static boolean displaying = false;
	private static HashMap<String, MWUnityAdapter> zones = new HashMap<>();

	private Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			log("requestTask");

			try {
				// Drops any other queued copy of this task before deciding.
				controller.getHandler().removeCallbacks(requestTask);
			} catch (Throwable t) {
			}

			// Readiness at this moment decides success or error; there is no further retry here.
			if (isAdReady()) {
				requestSuccess();
			} else {
				requestError();
			}
		}
	};

	@Override
	public void adapterInit(JSONObject jsonObject) {
		netName = "Unity";

		if (netID == null) {
			unusable = true;
			controller.logConfigError("Source=" + sourceName + ", netid is missing");
		} else {
			if (UnityAds.isSupported() == false) {
				unusable = true;
				log("Unity ads is not supported on this device");
			} else {
				if (!getSDKVersion().equals("2.1.0")) {
					controller.logConfigError("Source=" + sourceName + ", sdk version mismatch:" + getSDKVersion());
				}
				// Without a zone the adapter is unusable, since readiness, show and finish
				// forwarding are all keyed by zone.
				if (zoneID != null && zoneID.length() > 0) {
					zones.put(zoneID, this);
					log("zoneID=" + zoneID);
					checkUnity();
				} else {
					controller.logConfigError("Source=" + sourceName + ", missing zoneid.");
					unusable = true;
				}
			}
		}
	}

	@Override
	public boolean doesNotifyOfReward() {
		return true;
	}

	@Override
	public String getSDKVersion() {
		return UnityAds.getVersion();
	}

	@Override
	public boolean startNet() {
		return true;
	}

	private void realStartNet() {
		if (!started) {
			started = true;
			UnityAds.setListener(this);
			UnityAds.initialize(activity, netID, this);
		}
	}

	@Override
	public boolean request() {
		boolean rc = true;

		this.requestWaiting = false;
		// Captured before realStartNet sets started, so true means an earlier request already
		// started the SDK.
		boolean doWait = started;

		this.realStartNet();

		if (isAdReady()) {
			requestSuccess();
		} else {
			try {
				// After the first ready event a zone that is not ready fails at once with false;
				// before it, requestTask reports the outcome later and true is returned. Example:
				// the very first request posts a 30000 ms check that onUnityAdsReady can cut to
				// 100 ms.
				if (!fetched) {
					if (!doWait) {
						this.requestWaiting = true;
						controller.getHandler().postDelayed(requestTask, 30000);
					} else {
						controller.getHandler().postDelayed(requestTask, 5000);
					}
					return rc;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			rc = false;
		}

		return rc;
	}

	@Override
	public boolean isAdReady() {
		if (fetched && !displaying) {
			return UnityAds.isReady(zoneID);
		} else {
			return false;
		}
	}

	@Override
	public boolean display() {

		if (isAdReady()) {
			displaying = true;
			controller.setNoStartStop();
			UnityAds.show(activity, zoneID);
			return true;
		}

		return false;
	}

	@Override
	public void onUnityAdsReady(String zoneId) {
		fetched = true;

		// Only the instance passed as listener in realStartNet receives this callback, so this is
		// that instance's flag.
		if (requestWaiting) {
			try {
				controller.getHandler().removeCallbacks(requestTask);
			} catch (Throwable t) {
			}

			try {
				requestWaiting = false;
				controller.getHandler().postDelayed(requestTask, 100);
			} catch (Throwable t) {
			}
		}
	}

	@Override
	public void onUnityAdsStart(String zoneId) {
	}

	@Override
	public void onUnityAdsFinish(String placement, UnityAds.FinishState result) {
		// Forward the event to the adapter that owns this placement
		if ((zones.size() > 0) && !placement.equals(zoneID)) {
			MWUnityAdapter otherAdapter = zones.get(placement);
			if (otherAdapter != null) {
				otherAdapter.onUnityAdsFinish(placement, result);
				return;
			}
		}

		displaying = false;
		adDismissed();

		// Reward only for rewarded sources whose view finished COMPLETED, not SKIPPED or ERROR.
		if (rewarded && (result == UnityAds.FinishState.COMPLETED)) {
			adRewarded();
		}

	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		try {
			log("onUnityAdsError: error=" + error.toString() + " message=" + message);
		} catch (Throwable t) {
		}
	}

}
