// Stand-in for the MoPub SDK's com.mopub.mobileads.CustomEventBanner: the base of banner plug-ins,
// which MoPubView loads by class name and drives through these members.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {
	protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	/** Called when MoPubView drops this banner (a new ad is loaded, or the view is destroyed). */
	protected abstract void onInvalidate();

	public interface CustomEventBannerListener {
		void onBannerLoaded(View bannerView);
		void onBannerFailed(MoPubErrorCode errorCode);
		void onBannerClicked();
	}
}
