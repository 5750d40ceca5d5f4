// Stand-in for the MoPub SDK's com.mopub.mobileads.CustomEventInterstitial: the base of
// interstitial plug-ins, which MoPubInterstitial loads by class name and drives through these
// members.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
	protected abstract void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	public abstract void showInterstitial();

	/** Called when MoPubInterstitial drops this interstitial for a newly loaded one. */
	protected abstract void onInvalidate();

	public interface CustomEventInterstitialListener {
		void onInterstitialLoaded();
		void onInterstitialFailed(MoPubErrorCode errorCode);
		void onInterstitialShown();
		void onInterstitialClicked();
		void onInterstitialDismissed();
	}
}
