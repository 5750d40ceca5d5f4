// Stand-in for the Millennial Media SDK's com.millennialmedia.MMSDK: the version
// MWMillennialMediaAdapter reads by reflection and checks for, and its set-up calls (no-ops here).
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
	public static final String VERSION = "6.4.0-0220c20";

	public static void initialize(Application application) {}

	public static void setAppInfo(AppInfo info) {}
}
