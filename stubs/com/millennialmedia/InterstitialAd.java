// Stand-in for the Millennial Media SDK's com.millennialmedia.InterstitialAd, written from
// MWMillennialMediaAdapter's calls: a load fills, a show plays the ad through (shown, closed). Ads
// do not expire here.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	public interface InterstitialListener {
		void onLoaded(InterstitialAd ad);

		void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);

		void onShown(InterstitialAd ad);

		void onShowFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);

		void onClosed(InterstitialAd ad);

		void onClicked(InterstitialAd ad);

		void onAdLeftApplication(InterstitialAd ad);

		void onExpired(InterstitialAd ad);
	}

	public static class InterstitialErrorStatus {
		public static final InterstitialErrorStatus NO_FILL = new InterstitialErrorStatus("No fill");

		private final String description;

		private InterstitialErrorStatus(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	/** Set by a test or run: loads fail with InterstitialErrorStatus.NO_FILL. */
	public static boolean noFill;
	/** Set by a test or run: loads are never answered. */
	public static boolean noAnswer;

	private final String placementId;
	private InterstitialListener listener;
	private boolean ready;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private InterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	public static InterstitialAd createInstance(String placementId) throws MMException {
		// Never throws here; Millennial Media's throws MMException when MMSDK has not been
		// initialized.
		return new InterstitialAd(placementId);
	}

	public void setListener(InterstitialListener l) {
		listener = l;
	}

	/** metadata: the adapter passes null. */
	public void load(Context context, Object metadata) {
		post(() -> {
			if (noAnswer)
				return;
			if (noFill)
				listener.onLoadFailed(this, InterstitialErrorStatus.NO_FILL);
			else {
				ready = true;
				listener.onLoaded(this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean hasExpired() {
		return false;
	}

	/** The loaded ad: creative id is the placement id, demand source "stand-in". */
	public CreativeInfo getCreativeInfo() {
		return ready ? new CreativeInfo(placementId, "stand-in") : null;
	}

	public void show(Context context) throws MMException {
		if (!ready)
			throw new MMException("no ad loaded");
		ready = false;
		post(() -> listener.onShown(this));
		post(() -> listener.onClosed(this));
	}
}
