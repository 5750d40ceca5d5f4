// Stand-in for the MediaBrix SDK's com.mediabrix.android.api.MediabrixAPI, written from
// MWMediaBrixAdapter's calls: one listener, given at initialize; a load fills the zone it names, a
// show plays that zone's ad through (shown, closed).
package com.mediabrix.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class MediabrixAPI {
	/** Set by a test or run: loads fail with onAdUnavailable(zone). */
	public static boolean noFill;
	/** Set by a test or run: loads are never answered. */
	public static boolean noAnswer;

	private static final MediabrixAPI instance = new MediabrixAPI();

	private IAdEventsListener listener;
	private final Set<String> loaded = new HashSet<String>();

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static MediabrixAPI getInstance() {
		return instance;
	}

	public void initialize(Context context, String baseUrl, String appId, IAdEventsListener l) {
		// Only the listener is kept; baseUrl and appId reach no MediaBrix server here.
		listener = l;
	}

	public void onResume(Activity activity) {}

	public void onPause(Activity activity) {}

	/** vars: the adapter passes null. */
	public void load(Context context, final String zoneId, Object vars) {
		post(() -> {
			if (noAnswer)
				return;
			if (noFill)
				listener.onAdUnavailable(zoneId);
			else {
				loaded.add(zoneId);
				listener.onAdReady(zoneId);
			}
		});
	}

	public void show(Context context, final String zoneId) {
		if (!loaded.remove(zoneId))
			return;
		post(() -> listener.onAdShown(zoneId));
		post(() -> listener.onAdClosed(zoneId));
	}
}
