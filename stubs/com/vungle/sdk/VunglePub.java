// Stand-in for the older Vungle SDK's com.vungle.sdk.VunglePub: only the version string that
// MWVungleAdapter reports.
package com.vungle.sdk;

public class VunglePub {
	public static String getVersionString() {
		// Fixed text, not Vungle's version.
		return "stand-in";
	}
}
