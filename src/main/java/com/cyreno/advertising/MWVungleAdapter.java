/*
 * Adapts the Vungle SDK singleton: only one Vungle source may be configured, startNet initializes
 * the singleton and attaches an inner listener, and readiness comes straight from isAdPlayable, so
 * request only confirms an already playable ad. display builds per-play AdConfig overrides from
 * the rewarded and noskip settings, and the listener reports clicks, dismissal and rewards for
 * completed rewarded views, and disables the adapter when no ad is available.
 */
package com.cyreno.advertising;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;

import org.json.JSONObject;

public class MWVungleAdapter extends MWAdNetAdapter {
	private VunglePub ad;
	/**
	 * Set at each ad end from the SDK's successful-view flag; reported as ad_completed Y or N.
	 */
	boolean completedView;
	boolean noSkip;

	@Override
	public void adapterInit(JSONObject jsonObject) {
		netName = "Vungle";

		if (controller.isSourceConfiguredForNetwork(netName)) {
			unusable = true;
			controller.logConfigError("Only one Vungle source is allowed");
		} else {
			if (netID == null) {
				unusable = true;
				controller.logConfigError("netid is missing for source=" + sourceName);
			} else {
				if (getPositiveIntParam(jsonObject, "noskip", 0) == 1) {
					noSkip = true;
				} else {
					noSkip = false;
				}
				checkUnity();
			}
		}
	}

	@Override
	public void addInfoToEvent(HashMap<String, Object> eventData) {
		if (completedView) {
			eventData.put("ad_completed", "Y");
		} else {
			eventData.put("ad_completed", "N");
		}
	}

	@Override
	public String getSDKVersion() {
		// Reads the version from the com.vungle.sdk class, not the com.vungle.publisher one used
		// elsewhere.
		return com.vungle.sdk.VunglePub.getVersionString();
	}

	@Override
	public boolean startNet() {
		ad = VunglePub.getInstance();

		// On init failure the listener is never attached and false is returned.
		if (ad.init(activity, netID) == false) {
			log("Vungle failed to initilize");
			return false;
		}

		ad.setEventListeners(new VungleListener());

		return true;
	}

	@Override
	public boolean doesNotifyOfReward() {
		return true;
	}

	@Override
	public boolean isAdReady() {
		if (ad != null) {
			return ad.isAdPlayable();
		}

		return false;
	}

	@Override
	public boolean request() {
		// No load is started here; an ad that is not playable returns false straight away.
		if (isAdReady()) {
			requestSuccess();

			return true;
		}
		return false;
	}

	@Override
	public boolean display() {

		if (isAdReady()) {
			AdConfig overrideConfig = new AdConfig();
			// Rewarded plays are incentivized and keep the back button disabled at first;
			// otherwise noskip decides.
			if (rewarded) {
				overrideConfig.setIncentivized(true);
				overrideConfig.setBackButtonImmediatelyEnabled(false);
			} else {
				overrideConfig.setIncentivized(false);
				if (noSkip) {
					overrideConfig.setBackButtonImmediatelyEnabled(false);
				} else {
					overrideConfig.setBackButtonImmediatelyEnabled(true);
				}
			}

			// The AdConfig is used as override settings to play the ad.
			controller.setNoStartStop();
			ad.playAd(overrideConfig);
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		if (ad != null) {
			ad.onPause();
		}
	}

	@Override
	public void onResume() {
		if (ad != null) {
			ad.onResume();
		}
	}

	private class VungleListener implements EventListener {

		@Override
		public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			if (wasCallToActionClicked) {
				reportClick();
			}

			// Stored before adDismissed so the completion flag is already set when dismissal is
			// reported.
			completedView = wasSuccessfulView;
			adDismissed();

			if (rewarded && completedView) {
				adRewarded();
			}
		}

		@Override
		public void onAdStart() {
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		}

		@Override
		public void onAdUnavailable(String reason) {
			log("onAdUnavailable: " + reason);
			// An unavailable ad disables the whole adapter instead of failing a single request.
			disableAdapter();
		}

		@Override
		public void onAdPlayableChanged(boolean isPlayable) {
		}

	}

}
