// Stand-in for the MoPub SDK's com.mopub.common.MoPub (the studio's 4.12.0.14 build): the SDK
// versions the adapters check, the rewarded video calls, and the one switch that decides how
// every stand-in MoPub load is answered. No MoPub server is reached.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub {
	public static final String SDK_VERSION = "4.12.0";
	public static final String MBW_SDK_VERSION = "4.12.0.14";

	/** How loads are answered: OFF fills, FAIL fails with NETWORK_NO_FILL, SILENT never answers. */
	public enum NoFill { OFF, FAIL, SILENT }

	/** Set only by a test's or run's own call; read by every banner, interstitial, rewarded and native load. */
	public static NoFill noFill = NoFill.OFF;

	private static MoPubRewardedVideoListener rewardedVideoListener;
	/** Ad units whose rewarded video is loaded and waits to be shown. */
	private static final Set<String> rewardedVideos = new HashSet<String>();

	public static void initializeRewardedVideo(Activity activity) {
		// Only logs here, where the real SDK sets up its rewarded video networks for the activity.
		Log.i("MoPub", "initializeRewardedVideo");
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void loadRewardedVideo(final String adUnitId) {
		Log.i("MoPub", "loadRewardedVideo " + adUnitId + ", noFill=" + noFill);
		if (noFill == NoFill.SILENT)
			return;
		final boolean fill = noFill == NoFill.OFF;
		post(() -> {
			if (rewardedVideoListener == null)
				return;
			if (fill) {
				rewardedVideos.add(adUnitId);
				rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
			} else {
				rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
			}
		});
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return rewardedVideos.contains(adUnitId);
	}

	/** Plays the video through: started, completed with its reward, closed. */
	public static void showRewardedVideo(final String adUnitId) {
		if (!rewardedVideos.remove(adUnitId))
			return;
		post(() -> { if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoStarted(adUnitId); });
		post(() -> {
			if (rewardedVideoListener != null)
				rewardedVideoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
		});
		post(() -> { if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoClosed(adUnitId); });
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
