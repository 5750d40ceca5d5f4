/*
 * Wraps a Facebook Audience Network interstitial for one netID and forwards its load, error, click
 * and dismiss callbacks to the base adapter. The ad is created lazily in startNet or request. Both
 * methods guard against the SDK replacing the process's default uncaught exception handler by
 * saving it before the SDK call and restoring it afterwards.
 */
package com.cyreno.advertising;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class MWFANAdapter extends MWAdNetAdapter implements InterstitialAdListener {
	
	private InterstitialAd	ad;
	BuildConfig buildConfig;
	

	public void adapterInit(JSONObject jParams) {
		
		netName = "FAN";
		
		if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing for source="+sourceName);
			return;
		}
		// A version other than this expected string only logs a config error; the adapter stays
		// usable.
		if (!getSDKVersion().equals("4.24.0"))
			controller.logConfigError("Source="+sourceName+", sdk version mismatch "+getSDKVersion());
		
		checkUnity();
	}

	public boolean startNet() {

        // the FAN SDK may replace the default exception handler, so remember it
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		// Created once and reused; request repeats this check, so loading works even without
		// startNet.
		if (ad == null) {
			ad = new InterstitialAd(activity, netID);
			ad.setAdListener(this);
		}

        // restore the handler if the SDK replaced it
        if (defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            log("restoring default exception handler");
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        }
		return true;
	}
	
	public String getSDKVersion() {
		String sdkVersion = "Unknown";

		try {
			// query the SDK version by reflection
			
			Class<?> c = Class.forName("com.facebook.ads.BuildConfig");
			Field f = c.getField("VERSION_NAME");
			sdkVersion = (String) f.get(c);
        }
		catch (Throwable e) {}
		
        return sdkVersion;
	}
	
	public boolean request() {

        // the FAN SDK may replace the default exception handler, so remember it
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		if (ad == null) {
			ad = new InterstitialAd(activity, netID);
			ad.setAdListener(this);
		}
		
		// The result arrives asynchronously via onAdLoaded or onError; returning true only means
		// the load was started.
		ad.loadAd();

        // restore the handler if the SDK replaced it
        if (defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            log("restoring default exception handler");
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        }
		
		return true;
	}

	public boolean isAdReady() {
		return ad == null ? false : ad.isAdLoaded();
	}
	
	public boolean display() {

		if (! isAdReady())
			return false;
			
		controller.setNoStartStop();
		ad.show();
		return true;
	}

	public void onError(Ad ad, AdError error) {
		// Stores the SDK's message before reporting the failed request.
		requestErrorMsg = error.getErrorMessage();
		requestError();
	}
	
	public void onAdLoaded(Ad ad) {
		requestSuccess();
	}

	public void onAdClicked(Ad ad) {
		reportClick();
	}

	public void onInterstitialDisplayed(Ad ad) { }

	public void onInterstitialDismissed(Ad ad) {
		adDismissed();
	}

	public void onLoggingImpression(Ad ad) { }
}
