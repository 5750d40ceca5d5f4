// Stand-in for the Greystripe (Conversant) SDK's com.greystripe.sdk.GSFullscreenAd, written from
// MWConversantAdapter's calls: a fetch fills (each fill gets the next id), display plays the ad
// through (dismissal).
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {
	/** Set by a test or run: fetches fail with GSAdErrorCode.NO_AD. */
	public static boolean noFill;
	/** Set by a test or run: fetches are never answered. */
	public static boolean noAnswer;

	private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();
	private boolean ready;
	private int id;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * context and appId are ignored here; the real SDK fetches ads for the app this appId names.
	 */
	public GSFullscreenAd(Context context, String appId) {}

	public void addListener(GSAdListener l) {
		listeners.add(l);
	}

	public void fetch() {
		post(() -> {
			if (noAnswer)
				return;
			if (!noFill) {
				ready = true;
				id++;
			}
			for (GSAdListener l : listeners) {
				if (noFill)
					l.onFailedToFetchAd(this, GSAdErrorCode.NO_AD);
				else
					l.onFetchedAd(this);
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public int getId() {
		return id;
	}

	public void display() {
		if (!ready)
			return;
		ready = false;
		post(() -> {
			for (GSAdListener l : listeners)
				l.onAdDismissal(this);
		});
	}
}
