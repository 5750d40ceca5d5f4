// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeErrorCode: why a native ad request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
	NETWORK_NO_FILL
}
