// Stand-in for Unity Ads' com.unity3d.ads.UnityAds, written from MWUnityAdapter's calls. Unity Ads
// fetches by itself: initialize fills every placement; a show plays the ad through and the next ad
// is ready again before the finish is reported.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
	public enum FinishState { COMPLETED }

	public enum UnityAdsError { NO_FILL }

	/** Set by a test or run: fetches fail with onUnityAdsError(NO_FILL, ...). */
	public static boolean noFill;
	/** Set by a test or run: fetches are never answered. */
	public static boolean noAnswer;

	private static IUnityAdsListener listener;
	private static boolean filled;
	/** Placements shown whose next ad has not arrived yet. */
	private static final Set<String> taken = new HashSet<String>();

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static boolean isSupported() {
		// Fixed true here; Unity Ads checks the device.
		return true;
	}

	public static String getVersion() {
		return "2.1.0";
	}

	public static void setListener(IUnityAdsListener l) {
		listener = l;
	}

	/** The first fetch reports ready for every placement (placement null). */
	public static void initialize(Activity activity, String gameId, IUnityAdsListener l) {
		listener = l;
		// Reports one ready with a null placement, whereas Unity Ads names each placement.
		post(() -> fetched(null));
	}

	private static void fetched(String placement) {
		if (noAnswer)
			return;
		if (noFill) {
			listener.onUnityAdsError(UnityAdsError.NO_FILL, "no fill");
			return;
		}
		filled = true;
		taken.remove(placement);
		listener.onUnityAdsReady(placement);
	}

	public static boolean isReady(String placement) {
		return filled && !taken.contains(placement);
	}

	public static void show(Activity activity, final String placement) {
		if (!isReady(placement))
			return;
		taken.add(placement);
		post(() -> listener.onUnityAdsStart(placement));
		post(() -> fetched(placement));
		post(() -> listener.onUnityAdsFinish(placement, FinishState.COMPLETED));
	}
}
