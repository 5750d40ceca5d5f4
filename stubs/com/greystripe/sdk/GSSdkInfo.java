// Stand-in for the Greystripe (Conversant) SDK's com.greystripe.sdk.GSSdkInfo: its version.
package com.greystripe.sdk;

public class GSSdkInfo {
	public static String getVersion() {
		// A fixed text here, where the real SDK returns its own version string.
		return "stand-in";
	}
}
