// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd: a loaded native ad. createAdView
// inflates the ViewBinder's layout; prepare(view) reports the impression on the main looper and a
// click on the view to the MoPubNativeEventListener.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
	private final MoPubStaticNativeAdRenderer mRenderer;
	private MoPubNativeEventListener mListener;

	NativeAd(MoPubStaticNativeAdRenderer renderer) {
		mRenderer = renderer;
	}

	/** The ad the network served; the stand-in serves its own, so this is the ad itself. */
	public Object getBaseNativeAd() { return this; }
	public MoPubStaticNativeAdRenderer getMoPubAdRenderer() { return mRenderer; }
	public void setMoPubNativeEventListener(MoPubNativeEventListener listener) { mListener = listener; }

	public View createAdView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(mRenderer.viewBinder.layoutId, parent, false);
	}

	public void prepare(final View view) {
		view.setOnClickListener(v -> { if (mListener != null) mListener.onClick(v); });
		new Handler(Looper.getMainLooper()).post(() -> { if (mListener != null) mListener.onImpression(view); });
	}

	public interface MoPubNativeEventListener {
		void onImpression(View view);
		void onClick(View view);
	}
}
