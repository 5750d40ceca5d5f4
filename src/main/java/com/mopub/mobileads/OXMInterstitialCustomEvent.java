/*
 * Interstitial counterpart of the banner event. It finds the cached bid by the cache key in the
 * interstitial's keywords and wraps its HTML in a plain page. It stores that page and the
 * impression URL in the server extras, then hands an HTML or MRAID response naming the matching
 * helper class to a new AdViewController. Missing keywords or a cache miss report NETWORK_NO_FILL.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.network.AdResponse;
import com.elrilor.view.plugplay.bidder.BidderResponseContainer;
import com.elrilor.view.plugplay.bidder.CacheService;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.Map;

public class OXMInterstitialCustomEvent extends CustomEventInterstitial
{
	private Map<String, String> mServerExtras;
	private AdResponse adResponse;
	private String riurl;
	private boolean isMRAID;
	public static boolean OXWinner;
	private static final String TAG = "OXMInterstitialCustomEvent";

	@Override
    public void loadInterstitial(Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras)
	{  		
		OXWinner = true;

		// Unlike the banner, the controller is built on the interstitial's inner view rather than
		// on the object from local extras.
		MoPubInterstitial mpubview = (MoPubInterstitial) localExtras.get("view");

		String allMopubKeywords = mpubview.getKeywords();
		AdViewController controller = new AdViewController(context, mpubview.getMoPubInterstitialView());
		
		if (TextUtils.isEmpty(allMopubKeywords)) 
		{
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		} 
		else
		{
			String cacheKey = Utils.extractCacheKeyFromKeywords(allMopubKeywords);
       
			BidderResponseContainer bidderResponseContainer = CacheService.getInstance().getBidderResponseContainerForKey(cacheKey);
       
			if (bidderResponseContainer == null) 
			{
				customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
			} 
			else
			{
				riurl = bidderResponseContainer.impressionURL;
   
				String openxhtml = bidderResponseContainer.adHTML;
   
				openxhtml = "<html> <head><meta name='viewport' content='width=device-width' /></head><body style='margin: 0; padding: 0; '>" + openxhtml +  "</body></html>";
              
				// Writes into the caller's map in place. "OXriurl" is what HtmlInterstitialHelper
				// and MraidInterstitialHelper fire when shown, so no tracking script is added to
				// this page.
				serverExtras.put("Html-Response-Body",openxhtml);
				serverExtras.put("OXriurl",riurl);
				mServerExtras = serverExtras;
				
				isMRAID=bidderResponseContainer.isMRAID;
				
				if(!(isMRAID))
				{
					adResponse = new AdResponse.Builder()
					.setAdType("html")
					.setResponseBody(openxhtml)
					.setCustomEventClassName("com.mopub.mobileads.HtmlInterstitialHelper")
					.setServerExtras(mServerExtras).build();
				}
				else
				{
					 adResponse = new AdResponse.Builder()
					 .setAdType("mraid")
					 .setResponseBody(openxhtml)
					 .setCustomEventClassName("com.mopub.mraid.MraidInterstitialHelper")
					 .setServerExtras(mServerExtras).build();
				}
	
				controller.onAdLoadSuccess(adResponse);
			}
		}
	}
	
	@Override
    public void showInterstitial() { }

		@Override
	    public void onInvalidate() { }
	    
}
