// Stand-in for the Greystripe (Conversant) SDK's com.greystripe.sdk.GSAd: the ad its listener
// callbacks carry.
package com.greystripe.sdk;

public interface GSAd {
	int getId();
}
