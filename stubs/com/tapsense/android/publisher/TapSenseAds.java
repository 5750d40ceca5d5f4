// Stand-in for the TapSense SDK's com.tapsense.android.publisher.TapSenseAds: its version.
package com.tapsense.android.publisher;

public class TapSenseAds {
	public static String getSDKVersion() {
		return "stand-in";
	}
}
