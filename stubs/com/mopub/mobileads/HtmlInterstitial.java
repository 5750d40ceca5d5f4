// Stand-in for the MoPub SDK's com.mopub.mobileads.HtmlInterstitial: the interstitial custom
// event for an html creative. Load: extractExtras (the "Html-Response-Body" server extra), then
// preRenderHtml (renders it in a WebView, reports loaded; a click on it reports clicked). Show:
// puts the WebView over the activity, then plays the ad through on the main looper: shown, then
// dismissed (the WebView is taken away again).
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

public class HtmlInterstitial extends CustomEventInterstitial {
	private Context mContext;
	private CustomEventInterstitialListener mListener;
	private String mHtml;
	private WebView mWebView;

	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mContext = context;
		mListener = customEventInterstitialListener;
		extractExtras(serverExtras);
		preRenderHtml(customEventInterstitialListener);
	}

	protected void extractExtras(Map<String, String> serverExtras) {
		mHtml = serverExtras.get(AdViewController.HTML_RESPONSE_BODY_KEY);
	}

	protected void preRenderHtml(final CustomEventInterstitialListener customEventInterstitialListener) {
		mWebView = new WebView(mContext);
		mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "UTF-8", null);
		mWebView.setOnClickListener(v -> customEventInterstitialListener.onInterstitialClicked());
		customEventInterstitialListener.onInterstitialLoaded();
	}

	@Override
	public void showInterstitial() {
		final WebView webView = mWebView;
		if (mContext instanceof Activity)
			((Activity) mContext).addContentView(webView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> mListener.onInterstitialShown());
		main.post(() -> {
			if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
			mListener.onInterstitialDismissed();
		});
	}

	@Override
	protected void onInvalidate() {
		if (mWebView != null) mWebView.destroy();
		mWebView = null;
	}
}
