// Stand-in for the RhythmOne SDK's com.rhythmone.ad.sdk.RhythmEvent: the events MWRhythmAdapter
// listens for or handles.
package com.rhythmone.ad.sdk;

public enum RhythmEvent {
	AdLoaded, AdError, AdClickThru, AdStopped
}
