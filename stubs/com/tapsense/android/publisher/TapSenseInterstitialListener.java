// Stand-in for the TapSense SDK's com.tapsense.android.publisher.TapSenseInterstitialListener: the
// callbacks MWTapSenseAdapter implements.
package com.tapsense.android.publisher;

public interface TapSenseInterstitialListener {
	void onInterstitialLoaded(TapSenseInterstitial ad);

	void onInterstitialFailedToLoad(TapSenseInterstitial ad, TSErrorCode error);

	void onInterstitialShown(TapSenseInterstitial ad);

	void onInterstitialDismissed(TapSenseInterstitial ad);
}
