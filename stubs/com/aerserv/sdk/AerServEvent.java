// Stand-in for the AerServ SDK's com.aerserv.sdk.AerServEvent: the events MWAerServAdapter handles,
// and AD_IMPRESSION, which a show reports first.
package com.aerserv.sdk;

public enum AerServEvent {
	PRELOAD_READY, AD_FAILED, AD_IMPRESSION, AD_CLICKED, AD_DISMISSED
}
