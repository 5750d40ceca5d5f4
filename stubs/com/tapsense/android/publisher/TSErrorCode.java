// Stand-in for the TapSense SDK's com.tapsense.android.publisher.TSErrorCode: why a load failed.
package com.tapsense.android.publisher;

public enum TSErrorCode {
	NO_FILL
}
