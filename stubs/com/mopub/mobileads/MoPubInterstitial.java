// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial (the studio's build): loads
// through its MoPubInterstitialView, whose AdViewController answers with a custom event class
// that is loaded here. It is ready once that custom event reports loaded; show() has it play the
// ad. Events reach the InterstitialAdListener the adapter set.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {
	private MoPubInterstitialView mInterstitialView;
	private InterstitialAdListener mInterstitialAdListener;
	private CustomEventInterstitial mCustomEventInterstitial;
	private boolean mReady;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mInterstitialView = new MoPubInterstitialView(activity);
		mInterstitialView.setAdUnitId(adUnitId);
	}

	protected void setInterstitialView(MoPubInterstitialView interstitialView) {
		mInterstitialView = interstitialView;
	}

	public MoPubInterstitialView getMoPubInterstitialView() { return mInterstitialView; }
	public void setKeywords(String keywords) { mInterstitialView.setKeywords(keywords); }
	public String getKeywords() { return mInterstitialView.getKeywords(); }
	public void setInterstitialAdListener(InterstitialAdListener listener) { mInterstitialAdListener = listener; }

	public void load() {
		mReady = false;
		mInterstitialView.loadAd();
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean show() {
		if (!mReady)
			return false;
		mReady = false;
		mCustomEventInterstitial.showInterstitial();
		return true;
	}

	private void loadCustomEvent(Context context, CustomEventInterstitial customEvent, Map<String, String> serverExtras) {
		if (mCustomEventInterstitial != null) mCustomEventInterstitial.onInvalidate();
		mCustomEventInterstitial = customEvent;
		customEvent.loadInterstitial(context, new CustomEventInterstitial.CustomEventInterstitialListener() {
			public void onInterstitialLoaded() {
				mReady = true;
				if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
			}

			public void onInterstitialFailed(MoPubErrorCode errorCode) {
				adFailed(errorCode);
			}

			public void onInterstitialShown() {
				if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
			}

			public void onInterstitialClicked() {
				if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialClicked(MoPubInterstitial.this);
			}

			public void onInterstitialDismissed() {
				if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		}, mInterstitialView.getLocalExtras(), serverExtras);
	}

	private void adFailed(MoPubErrorCode errorCode) {
		if (mInterstitialAdListener != null) mInterstitialAdListener.onInterstitialFailed(this, errorCode);
	}

	/** The view that holds the interstitial's ad controller; it is never shown itself. */
	public class MoPubInterstitialView extends MoPubView {
		public MoPubInterstitialView(Context context) {
			super(context);
		}

		/** Custom events find the interstitial itself under "view". */
		@Override
		protected Map<String, Object> getLocalExtras() {
			Map<String, Object> localExtras = new HashMap<String, Object>();
			localExtras.put("view", MoPubInterstitial.this);
			return localExtras;
		}

		@Override
		void loadCustomEvent(Context context, Object customEvent, Map<String, String> serverExtras) {
			MoPubInterstitial.this.loadCustomEvent(context, (CustomEventInterstitial) customEvent, serverExtras);
		}

		@Override
		void adFailed(MoPubErrorCode errorCode) {
			MoPubInterstitial.this.adFailed(errorCode);
		}
	}

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
		void readCreativeId(String creativeId);
	}
}
