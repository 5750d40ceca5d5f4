// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer: lays a native ad
// out with the ViewBinder it was given.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
	final ViewBinder viewBinder;

	public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}
}
