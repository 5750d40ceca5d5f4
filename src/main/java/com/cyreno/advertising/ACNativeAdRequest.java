package com.cyreno.advertising;

import android.app.Activity;
import android.view.View;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

/**
 * A caller's request for one native ad: the layout and view ids the ad fills, and its state. The
 * caller overrides nativeAdReady and nativeAdError, shows nativeAd, and ends the display with
 * displayFinished.
 */
public class ACNativeAdRequest implements NativeAd.MoPubNativeEventListener {
	public Activity activity;
	public int layoutId;
	public int titleId;
	public int textId;
	public int callToActionId;
	public int mainImageId;
	public int iconImageId;
	public ViewBinder vb;
	public MWAdNetAdapter nativeAdapter;
	public NativeAd nativeAd;
	public String adNetwork;
	public boolean ready;
	public boolean error;
	public boolean shown;
	public boolean clicked;
	public boolean finished;

	/**
	 * Call this after the ids are set; the builder takes their values at this moment.
	 */
	public void createViewBinder() {
		vb = new ViewBinder.Builder(layoutId)
				.titleId(titleId)
				.textId(textId)
				.callToActionId(callToActionId)
				.mainImageId(mainImageId)
				.iconImageId(iconImageId)
				.build();
	}

	/**
	 * Empty hooks, meant to be overridden by the caller.
	 */
	public void nativeAdReady() {
	}

	public void nativeAdError() {
	}

	/**
	 * Ends the display, so the adapter logs it.
	 */
	public void displayFinished() {
		finished = true;
		// nativeAdapter is null when no adapter took the request; then only finished is set.
		if (nativeAdapter != null) {
			nativeAdapter.nativeDisplayFinished(this);
		}
	}

	@Override
	public void onImpression(View view) {
		shown = true;
		// the ad's display starts with its impression
		if (nativeAdapter != null) {
			// adDisplayEvent reports the display time as dismissTime minus this.
			nativeAdapter.displayTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onClick(View view) {
		clicked = true;
	}
}
