// Stand-in for Facebook Audience Network's com.facebook.ads.BuildConfig: the version MWFANAdapter
// reads by reflection and checks for.
package com.facebook.ads;

public class BuildConfig {
	public static final String VERSION_NAME = "4.24.0";
}
