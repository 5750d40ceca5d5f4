// Stand-in for the RhythmOne SDK's com.rhythmone.ad.sdk.RhythmOneAd, written from MWRhythmAdapter's
// calls: each event goes to the listeners added for it; initAd fills (AdLoaded), startAd plays the
// ad through (AdStopped).
package com.rhythmone.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RhythmOneAd {
	/** Set by a test or run: loads fail with AdError, info errorCode "no fill". */
	public static boolean noFill;
	/** Set by a test or run: loads are never answered. */
	public static boolean noAnswer;

	private final HashMap<RhythmEvent, List<RhythmEventListener>> listeners =
			new HashMap<RhythmEvent, List<RhythmEventListener>>();
	private boolean loaded;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public RhythmOneAd(Context context) {}

	public static String getSDKVersion() {
		return "6.4";
	}

	public void addRhythmEventListener(RhythmEvent event, RhythmEventListener l) {
		listeners.computeIfAbsent(event, e -> new ArrayList<RhythmEventListener>()).add(l);
	}

	private void fire(RhythmEvent event, HashMap<String, String> info) {
		List<RhythmEventListener> list = listeners.get(event);
		if (list != null)
			for (RhythmEventListener l : list)
				l.onEvent(event, info);
	}

	/** params: the ad request (app id, placement, media type, ...). */
	public void initAd(HashMap<String, String> params) {
		post(() -> {
			if (noAnswer)
				return;
			HashMap<String, String> info = new HashMap<String, String>();
			if (noFill) {
				info.put("errorCode", "no fill");
				fire(RhythmEvent.AdError, info);
			} else {
				loaded = true;
				fire(RhythmEvent.AdLoaded, info);
			}
		});
	}

	public void startAd() {
		if (!loaded)
			return;
		loaded = false;
		post(() -> fire(RhythmEvent.AdStopped, new HashMap<String, String>()));
	}
}
