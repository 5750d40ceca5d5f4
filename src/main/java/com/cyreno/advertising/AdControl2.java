package com.cyreno.advertising;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

/**
 * The ad library as its host sees it: reads the params named, builds the controller, and passes
 * on the host's calls and lifecycle.
 */
public class AdControl2 {
	private MWActivity mwActivity;
	private AdParams2 adParams;
	private MWAdNetController controller;

	/**
	 * A test listener puts the library in test mode: the sources' caps and attempts are not
	 * applied (the tiers' caps still are) and each request's result is reported to it.
	 */
	public AdControl2(MWActivity mwActivity, String paramsName, AdTestListener2 testListener) {
		this.mwActivity = mwActivity;
		adParams = new AdParams2(mwActivity.getActivity(), paramsName);
		controller = new MWAdNetController(mwActivity, adParams, testListener);
		// The listener is added before ready is checked. Params read earlier in this process are
		// ready at once and never notify, so paramsChanged is called directly. The started check
		// in the controller keeps a double call from starting twice.
		adParams.addListener(controller);
		if (adParams.ready) {
			controller.paramsChanged();
		}
	}

	public AdParams2 getAdParams() {
		return adParams;
	}

	public MWAdNetController getController() {
		return controller;
	}

	public void setUnity(boolean unity) {
		controller.unity = unity;
	}

	public void setLogging(boolean turnOn) {
		// Static, so this applies to every controller, not just this one.
		MWAdNetController.logging = turnOn;
	}

	/**
	 * Kept so that an ad shown while the host's sound is off plays with the music stream muted.
	 */
	public void setAudioManager(AudioManager am) {
		controller.audioManager = am;
	}

	public boolean displayAd() {
		return controller.displayAd();
	}

	public boolean displayRewardedAd() {
		return controller.displayRewardedAd();
	}

	public boolean isRewardedAdAvailable() {
		return controller.isRewardedAdAvailable();
	}

	public boolean isAdDisplaying() {
		return controller.isAdDisplaying();
	}

	public boolean isTimeForAd() {
		return controller.isTimeForAd();
	}

	public String getLastAdNets() {
		return controller.getLastAdNets();
	}

	public View getBanner(Activity activity) {
		return controller.getBanner(activity);
	}

	public void clearBanner() {
		controller.clearBanner();
	}

	public String getGender() {
		return controller.mwGender;
	}

	public String getAgeRange() {
		return controller.mwAgeRange;
	}

	/**
	 * Opens the survey for the gender, or when that is known for the age range; nothing when both
	 * are known.
	 */
	public void allowDemographicAds() {
		// 1 asks for the gender, 2 for the age range, and 0 asks nothing.
		int demoAd = (getGender() == null) ? 1 : (getAgeRange() == null) ? 2 : 0;
		if (demoAd > 0) {
			Activity act = mwActivity.getActivity();
			Intent i = new Intent(act, MWInternalAdActivity.class);
			i.putExtra("demoad", demoAd);
			act.startActivity(i);
		}
	}

	public void onPause() {
		// Every source hears the lifecycle, including those in no tier.
		for (MWAdNetAdapter a : controller.getSourcesByName().values()) {
			a.onPause();
		}
	}

	public void onResume() {
		for (MWAdNetAdapter a : controller.getSourcesByName().values()) {
			a.onResume();
		}
	}

	public void onStart() {
		for (MWAdNetAdapter a : controller.getSourcesByName().values()) {
			a.onStart();
		}
	}

	public void onStop() {
		for (MWAdNetAdapter a : controller.getSourcesByName().values()) {
			a.onStop();
		}
	}

	/**
	 * True when an adapter took the back press.
	 */
	public boolean onBackPressed() {
		boolean taken = false;
		for (MWAdNetAdapter a : controller.getSourcesByName().values()) {
			// |= rather than ||, so every adapter hears the press even after one took it.
			taken |= a.onBackPressed();
		}
		return taken;
	}
}
