// Stand-in for the MediaBrix SDK's com.mediabrix.android.api.IAdEventsListener: the callbacks
// MWMediaBrixAdapter implements, each naming the zone.
package com.mediabrix.android.api;

public interface IAdEventsListener {
	void onStarted(String zoneId);

	void onAdReady(String zoneId);

	void onAdUnavailable(String zoneId);

	void onAdShown(String zoneId);

	void onAdClicked(String zoneId);

	void onAdRewardConfirmation(String zoneId);

	void onAdClosed(String zoneId);
}
