// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode: the errors the adapters test for.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NETWORK_NO_FILL,
	MBW_NO_CONTENT
}
