// Stand-in for the Chartboost SDK's com.chartboost.sdk.Chartboost, written from MWChartboostAdapter's
// calls: one process-wide delegate; a cache fills the location it names, a show plays the ad through.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	/** Set by a test or run: caches fail with CBImpressionError.NO_AD_FOUND. */
	public static boolean noFill;
	/** Set by a test or run: caches are never answered. */
	public static boolean noAnswer;

	private static ChartboostDelegate delegate;
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> rewardedVideos = new HashSet<String>();
	private static boolean showing;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Returns fixed text here, whereas Chartboost returns its real SDK version.
	 */
	public static String getSDKVersion() {
		return "stand-in";
	}

	/**
	 * Ignored here: a shown location stays empty until it is cached again, unlike Chartboost's
	 * auto-cache.
	 */
	public static void setAutoCacheAds(boolean autoCache) {}

	public static void setShouldPrefetchVideoContent(boolean prefetch) {}

	/** Reports didInitialize to the delegate, which the adapter sets right after this call. */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		post(() -> delegate.didInitialize());
	}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onPause(Activity activity) {}

	public static void onStop(Activity activity) {}

	/** True while an ad is on screen: the back press is the ad's. */
	public static boolean onBackPressed() {
		return showing;
	}

	public static void cacheInterstitial(final String location) {
		post(() -> {
			if (noAnswer)
				return;
			if (noFill)
				delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
			else {
				interstitials.add(location);
				delegate.didCacheInterstitial(location);
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		post(() -> {
			if (noAnswer)
				return;
			if (noFill)
				delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
			else {
				rewardedVideos.add(location);
				delegate.didCacheRewardedVideo(location);
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return rewardedVideos.contains(location);
	}

	/** Shows only a cached ad that the delegate agrees to display: displayed, dismissed, closed. */
	public static void showInterstitial(final String location) {
		if (!interstitials.contains(location) || !delegate.shouldDisplayInterstitial(location))
			return;
		interstitials.remove(location);
		showing = true;
		post(() -> delegate.didDisplayInterstitial(location));
		post(() -> { showing = false; delegate.didDismissInterstitial(location); });
		post(() -> delegate.didCloseInterstitial(location));
	}

	/** As showInterstitial, with the video completed (reward 1) before the dismissal. */
	public static void showRewardedVideo(final String location) {
		if (!rewardedVideos.contains(location) || !delegate.shouldDisplayRewardedVideo(location))
			return;
		rewardedVideos.remove(location);
		showing = true;
		post(() -> delegate.willDisplayVideo(location));
		post(() -> delegate.didCompleteRewardedVideo(location, 1));
		post(() -> { showing = false; delegate.didDismissRewardedVideo(location); });
		post(() -> delegate.didCloseRewardedVideo(location));
	}
}
