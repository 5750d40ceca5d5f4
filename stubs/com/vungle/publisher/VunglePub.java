// Stand-in for the Vungle SDK's com.vungle.publisher.VunglePub, written from MWVungleAdapter's calls.
// Vungle fetches by itself: init fetches an ad (playable); playAd plays it through, a completed view,
// and the next ad is playable again before the end is reported.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
	/** Set by a test or run: fetches fail with onAdUnavailable("no fill"). */
	public static boolean noFill;
	/** Set by a test or run: fetches are never answered. */
	public static boolean noAnswer;

	private static final VunglePub instance = new VunglePub();

	private EventListener listener;
	private boolean playable;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static VunglePub getInstance() {
		return instance;
	}

	/** Answers to the listener that the adapter sets right after this call. */
	public boolean init(Context context, String appId) {
		// appId is ignored and init always returns true.
		post(this::fetched);
		return true;
	}

	private void fetched() {
		if (noAnswer)
			return;
		if (noFill) {
			listener.onAdUnavailable("no fill");
			return;
		}
		playable = true;
		listener.onAdPlayableChanged(true);
	}

	public void setEventListeners(EventListener l) {
		listener = l;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd(AdConfig config) {
		if (!playable)
			return;
		playable = false;
		post(() -> listener.onAdStart());
		post(() -> listener.onVideoView(true, 30000, 30000));
		post(this::fetched);
		post(() -> listener.onAdEnd(true, false));
	}

	/**
	 * Empty here, while Vungle uses these for the activity lifecycle.
	 */
	public void onPause() {}

	public void onResume() {}
}
