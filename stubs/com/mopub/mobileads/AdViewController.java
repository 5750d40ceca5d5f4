// Stand-in for the MoPub SDK's com.mopub.mobileads.AdViewController: loads the ads of one
// MoPubView. The MoPub server is not rebuilt: a load records the request url (built on
// getServerHostname(), which the fork's CyrenoAdViewController overrides) and answers it here.
// The answer names the custom event class for the view's format: the project's OpenX custom event
// when the keywords carry a bid's oxm_cache_key, else the stand-in's own HtmlBanner or
// HtmlInterstitial with a page naming the ad unit, answered as a MoPub marketplace fill whose
// impression url carries marketplaceAuction. Each answer goes to MWAdTrackMoPub.trackResponse
// before its custom event loads, as the studio's MoPub build does. MoPub.noFill makes it fail or
// stay unanswered.
package com.mopub.mobileads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyreno.advertising.MWAdTrackMoPub;
import com.mopub.common.MoPub;
import com.mopub.network.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewController {
	private static final String TAG = "AdViewController";
	static final String DEFAULT_SERVER_HOSTNAME = "ads.mopub.example";
	static final String HTML_RESPONSE_BODY_KEY = "Html-Response-Body";

	/** Every url the stand-in server was asked for (ad requests and impressions), in order. */
	public static final List<String> requests = new ArrayList<String>();

	/**
	 * The auction fields of the marketplace fills' impression urls (a query such as
	 * "ad_domain=...&bidder_name=...&bid_price=...&charge_price=..."); null adds none. Set only by a
	 * test's or run's own call.
	 */
	public static String marketplaceAuction;

	private final Context mContext;
	private final MoPubView mMoPubView;

	public AdViewController(Context context, MoPubView view) {
		mContext = context;
		mMoPubView = view;
	}

	/** The host that ad requests go to. */
	protected String getServerHostname() {
		return DEFAULT_SERVER_HOSTNAME;
	}

	public void loadAd() {
		final String adUnitId = mMoPubView.getAdUnitId();
		String keywords = mMoPubView.getKeywords();
		String url = "https://" + getServerHostname() + "/m/ad?id=" + Uri.encode(adUnitId)
				+ (keywords == null ? "" : "&q=" + Uri.encode(keywords));
		record(url);
		if (MoPub.noFill == MoPub.NoFill.SILENT)
			return;
		if (MoPub.noFill == MoPub.NoFill.FAIL) {
			post(() -> mMoPubView.adFailed(MoPubErrorCode.NETWORK_NO_FILL));
			return;
		}
		boolean interstitial = mMoPubView instanceof MoPubInterstitial.MoPubInterstitialView;
		AdResponse.Builder builder = new AdResponse.Builder().setAdUnitId(adUnitId);
		if (keywords != null && keywords.contains("oxm_cache_key:")) {
			builder.setAdType("custom").setCustomEventClassName(interstitial
					? "com.mopub.mobileads.OXMInterstitialCustomEvent" : "com.mopub.mobileads.OXMBannerCustomEvent");
		} else {
			String html = "<html><body>" + adUnitId + "</body></html>";
			Map<String, String> serverExtras = new HashMap<String, String>();
			serverExtras.put(HTML_RESPONSE_BODY_KEY, html);
			builder.setAdType("html").setResponseBody(html).setServerExtras(serverExtras).setNetworkType("marketplace")
					.setImpressionTrackingUrl("https://" + getServerHostname() + "/m/imp?id=" + Uri.encode(adUnitId)
							+ (marketplaceAuction == null ? "" : "&" + marketplaceAuction))
					.setCustomEventClassName((interstitial ? HtmlInterstitial.class : HtmlBanner.class).getName());
		}
		final AdResponse response = builder.build();
		post(() -> {
			MWAdTrackMoPub.trackResponse(response);
			onAdLoadSuccess(response);
		});
	}

	/** Loads the custom event the response names, as MoPub does with its plug-ins. */
	public void onAdLoadSuccess(AdResponse adResponse) {
		Object customEvent;
		try {
			customEvent = Class.forName(adResponse.getCustomEventClassName()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e(TAG, "cannot load custom event " + adResponse.getCustomEventClassName(), e);
			mMoPubView.adFailed(MoPubErrorCode.NETWORK_NO_FILL);
			return;
		}
		// A copy: custom events may add to their server extras.
		mMoPubView.loadCustomEvent(mContext, customEvent, new HashMap<String, String>(adResponse.getServerExtras()));
	}

	void trackImpression() {
		// Only records the url; no request is sent, while MoPub fires the impression tracker.
		record("https://" + getServerHostname() + "/m/imp?id=" + Uri.encode(mMoPubView.getAdUnitId()));
	}

	private static void record(String url) {
		Log.i(TAG, url);
		synchronized (requests) {
			requests.add(url);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
