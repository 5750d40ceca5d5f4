// Stand-in for the MoPub SDK's com.mopub.nativeads.RequestParameters: the keywords and assets of
// a native ad request.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
	public enum NativeAdAsset { TITLE, TEXT, CALL_TO_ACTION_TEXT, MAIN_IMAGE, ICON_IMAGE }

	final String keywords;
	final EnumSet<NativeAdAsset> desiredAssets;

	private RequestParameters(Builder b) {
		keywords = b.keywords;
		desiredAssets = b.desiredAssets;
	}

	public static class Builder {
		private String keywords;
		private EnumSet<NativeAdAsset> desiredAssets;

		public Builder keywords(String keywords) { this.keywords = keywords; return this; }
		public Builder desiredAssets(EnumSet<NativeAdAsset> assets) { desiredAssets = assets; return this; }
		public RequestParameters build() { return new RequestParameters(this); }
	}
}
