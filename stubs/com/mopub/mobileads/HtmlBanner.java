// Stand-in for the MoPub SDK's com.mopub.mobileads.HtmlBanner: the banner custom event for an
// html creative. It renders the "Html-Response-Body" server extra in a WebView, reports it
// loaded, and reports a click on it.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

public class HtmlBanner extends CustomEventBanner {
	private WebView mWebView;

	@Override
	protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mWebView = new WebView(context);
		mWebView.loadDataWithBaseURL(null, serverExtras.get(AdViewController.HTML_RESPONSE_BODY_KEY), "text/html", "UTF-8", null);
		mWebView.setOnClickListener(v -> customEventBannerListener.onBannerClicked());
		customEventBannerListener.onBannerLoaded(mWebView);
	}

	@Override
	protected void onInvalidate() {
		if (mWebView != null) mWebView.destroy();
		mWebView = null;
	}
}
