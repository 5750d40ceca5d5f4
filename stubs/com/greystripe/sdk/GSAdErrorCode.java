// Stand-in for the Greystripe (Conversant) SDK's com.greystripe.sdk.GSAdErrorCode: why a fetch failed.
package com.greystripe.sdk;

public enum GSAdErrorCode {
	NO_AD("No ad");

	private final String message;

	GSAdErrorCode(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
