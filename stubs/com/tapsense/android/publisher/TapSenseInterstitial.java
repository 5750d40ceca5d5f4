// Stand-in for the TapSense SDK's com.tapsense.android.publisher.TapSenseInterstitial, written from
// MWTapSenseAdapter's calls: requestAd fills, showAd plays the ad through (shown, dismissed).
package com.tapsense.android.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapSenseInterstitial {
	/** Set by a test or run: loads fail with TSErrorCode.NO_FILL. */
	public static boolean noFill;
	/** Set by a test or run: loads are never answered. */
	public static boolean noAnswer;

	private TapSenseInterstitialListener listener;
	private boolean ready;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** flag: the adapter passes false; the stand-in does not use it. */
	public TapSenseInterstitial(Context context, String adUnitId, boolean flag) {}

	public void setListener(TapSenseInterstitialListener l) {
		listener = l;
	}

	public void requestAd() {
		post(() -> {
			if (noAnswer)
				return;
			if (noFill)
				listener.onInterstitialFailedToLoad(this, TSErrorCode.NO_FILL);
			else {
				ready = true;
				listener.onInterstitialLoaded(this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		if (!ready)
			return;
		ready = false;
		post(() -> listener.onInterstitialShown(this));
		post(() -> listener.onInterstitialDismissed(this));
	}
}
