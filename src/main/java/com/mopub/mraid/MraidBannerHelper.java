/*
 * MRAID banner that takes HTML from the "OXhtml" local extra, sets it as the "Html-Response-Body"
 * server extra, and then loads through the base class.
 */
package com.mopub.mraid;

import android.content.Context;

import com.mopub.mobileads.CustomEventBanner;

import java.util.HashMap;
import java.util.Map;

public class MraidBannerHelper extends MraidBanner {
		public static final String TAG = "MraidBannerHelper";
	 	@Override
	    protected void loadBanner(Context context,
                CustomEventBanner.CustomEventBannerListener customEventBannerListener,
                Map<String, Object> localExtras, Map<String, String> serverExtras) {
			Map<String, String> childServerExtras = new HashMap<String, String>();
			String openxhtml=(String) localExtras.get("OXhtml");
			childServerExtras.put("Html-Response-Body", openxhtml);
			// Server extras are added afterwards, so a "Html-Response-Body" already present in
			// them wins over the local HTML.
			childServerExtras.putAll(serverExtras);
			super.loadBanner(context,customEventBannerListener,localExtras,childServerExtras);
	    }
		@Override
        protected void onInvalidate() 
		{
	 	super.onInvalidate();
		}
}
