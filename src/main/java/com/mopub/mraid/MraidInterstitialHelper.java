/*
 * MRAID interstitial that keeps the server extras from extractExtras. After the base class shows
 * the ad, it sends the "OXriurl" tracking URL from them.
 */
package com.mopub.mraid;

import com.mopub.mobileads.CustomEventInterstitial;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.Map;

public class MraidInterstitialHelper extends MraidInterstitial {
	Map<String, String> mServerExtras;

    @Override
    public void showInterstitial() {
		super.showInterstitial();
		// Each show sends the URL again, since no once-only flag is kept here.
		Utils.sendTrackingEvents(mServerExtras.get("OXriurl"));
	
	}
    @Override
    protected void extractExtras(Map<String, String> serverExtras) {
    	mServerExtras = serverExtras;
		super.extractExtras(serverExtras);
	
	}
    @Override
    protected void preRenderHtml(CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener) {
    	super.preRenderHtml(customEventInterstitialListener);
	}
	
    @Override
    public void onInvalidate() {
    	super.onInvalidate();

    }
}
