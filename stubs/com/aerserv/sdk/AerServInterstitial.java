// Stand-in for the AerServ SDK's com.aerserv.sdk.AerServInterstitial, written from MWAerServAdapter's
// calls: built with preload set, it loads and reports PRELOAD_READY; show plays the ad through
// (AD_IMPRESSION, AD_DISMISSED). Events go to the config's listener.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class AerServInterstitial {
	/** Set by a test or run: loads fail with AD_FAILED (args: "no fill"). */
	public static boolean noFill;
	/** Set by a test or run: loads are never answered. */
	public static boolean noAnswer;

	private final AerServConfig config;
	private boolean ready;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private void fire(AerServEvent event, Object... args) {
		config.listener.onAerServEvent(event, Arrays.asList(args));
	}

	public AerServInterstitial(AerServConfig config) {
		this.config = config;
		if (config.preload)
			post(() -> {
				if (noAnswer)
					return;
				if (noFill)
					fire(AerServEvent.AD_FAILED, "no fill");
				else {
					ready = true;
					fire(AerServEvent.PRELOAD_READY);
				}
			});
	}

	public void show() {
		if (!ready)
			return;
		ready = false;
		post(() -> fire(AerServEvent.AD_IMPRESSION));
		post(() -> fire(AerServEvent.AD_DISMISSED));
	}
}
