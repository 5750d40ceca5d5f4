// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubView: a 320x50 banner view. Its
// AdViewController loads an ad; the custom event that the answer names is loaded here, and shows
// its view inside this one. Events reach the BannerAdListener the adapter set.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout {
	protected AdViewController mAdViewController;
	private String mAdUnitId;
	private String mKeywords;
	private BannerAdListener mBannerAdListener;
	private CustomEventBanner mCustomEventBanner;

	public MoPubView(Context context) {
		super(context);
		mAdViewController = new AdViewController(context, this);
	}

	public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
	public String getAdUnitId() { return mAdUnitId; }
	public void setKeywords(String keywords) { mKeywords = keywords; }
	public String getKeywords() { return mKeywords; }
	public void setBannerAdListener(BannerAdListener listener) { mBannerAdListener = listener; }
	public int getAdWidth() { return 320; }
	public int getAdHeight() { return 50; }

	/** The stand-in never refreshes on its own, so there is nothing to turn on or off. */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void loadAd() {
		mAdViewController.loadAd();
	}

	/** Counts an impression of the ad shown now with the ad server. */
	public void trackNativeImpression() {
		mAdViewController.trackImpression();
	}

	public void destroy() {
		invalidateCustomEvent();
		removeAllViews();
	}

	/** What custom events find in their localExtras: the view under "view". */
	protected Map<String, Object> getLocalExtras() {
		Map<String, Object> localExtras = new HashMap<String, Object>();
		localExtras.put("view", this);
		return localExtras;
	}

	void loadCustomEvent(Context context, Object customEvent, Map<String, String> serverExtras) {
		invalidateCustomEvent();
		mCustomEventBanner = (CustomEventBanner) customEvent;
		mCustomEventBanner.loadBanner(context, new CustomEventBanner.CustomEventBannerListener() {
			public void onBannerLoaded(View bannerView) {
				removeAllViews();
				addView(bannerView);
				if (mBannerAdListener != null) mBannerAdListener.onBannerLoaded(MoPubView.this);
			}

			public void onBannerFailed(MoPubErrorCode errorCode) {
				adFailed(errorCode);
			}

			public void onBannerClicked() {
				if (mBannerAdListener != null) mBannerAdListener.onBannerClicked(MoPubView.this);
			}
		}, getLocalExtras(), serverExtras);
	}

	void adFailed(MoPubErrorCode errorCode) {
		if (mBannerAdListener != null) mBannerAdListener.onBannerFailed(this, errorCode);
	}

	private void invalidateCustomEvent() {
		if (mCustomEventBanner != null) mCustomEventBanner.onInvalidate();
		mCustomEventBanner = null;
	}

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}
}
