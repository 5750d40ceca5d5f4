// Stand-in for the AerServ SDK's com.aerserv.sdk.AerServConfig: the settings MWAerServAdapter gives
// each AerServInterstitial.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
	boolean preload;
	AerServEventListener listener;

	public AerServConfig(Context context, String placement) {}

	public void setPreload(boolean preload) {
		this.preload = preload;
	}

	public void setPrecache(boolean precache) {}

	public void setEventListener(AerServEventListener l) {
		listener = l;
	}

	public void enableBackButton(boolean enable) {}

	public void setBackButtonTimeout(int ms) {}
}
