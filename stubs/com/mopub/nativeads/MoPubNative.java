// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubNative: requests one native ad for an ad
// unit. No MoPub server is reached: a request is answered on the main looper with a native ad
// of the stand-in (or, per MoPub.noFill, fails with NETWORK_NO_FILL or stays unanswered).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPub;

public class MoPubNative {
	private final String mAdUnitId;
	private final MoPubNativeNetworkListener mListener;
	private MoPubStaticNativeAdRenderer mRenderer;

	public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
		mAdUnitId = adUnitId;
		mListener = listener;
	}

	public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
		mRenderer = renderer;
	}

	public void makeRequest(RequestParameters requestParameters) {
		Log.i("MoPubNative", "makeRequest " + mAdUnitId + ", keywords=" + requestParameters.keywords
				+ ", assets=" + requestParameters.desiredAssets + ", noFill=" + MoPub.noFill);
		if (MoPub.noFill == MoPub.NoFill.SILENT)
			return;
		final boolean fill = MoPub.noFill == MoPub.NoFill.OFF;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fill)
				mListener.onNativeLoad(new NativeAd(mRenderer));
			else
				mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
		});
	}

	public interface MoPubNativeNetworkListener {
		void onNativeLoad(NativeAd nativeAd);
		void onNativeFail(NativeErrorCode errorCode);
	}
}
