// Stand-in for the Vungle SDK's com.vungle.publisher.EventListener: the callbacks MWVungleAdapter's
// listener implements.
package com.vungle.publisher;

public interface EventListener {
	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

	void onAdUnavailable(String reason);

	void onAdPlayableChanged(boolean isPlayable);
}
