// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd, written from
// MWFANAdapter's calls: a load fills, a show plays the ad through (displayed, impression, dismissed).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	/** Set by a test or run: loads fail with AdError.NO_FILL. */
	public static boolean noFill;
	/** Set by a test or run: loads are never answered. */
	public static boolean noAnswer;

	private InterstitialAdListener listener;
	private boolean loaded;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Both arguments are ignored; every placement fills the same way.
	 */
	public InterstitialAd(Context context, String placementId) {}

	public void setAdListener(InterstitialAdListener l) {
		listener = l;
	}

	public void loadAd() {
		post(() -> {
			if (noAnswer)
				return;
			if (noFill)
				listener.onError(this, AdError.NO_FILL);
			else {
				loaded = true;
				listener.onAdLoaded(this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		post(() -> listener.onInterstitialDisplayed(this));
		post(() -> listener.onLoggingImpression(this));
		post(() -> listener.onInterstitialDismissed(this));
	}
}
