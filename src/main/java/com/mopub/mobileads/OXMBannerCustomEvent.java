/*
 * Banner custom event that serves a cached bid. It reads the bidder cache key from the MoPubView's
 * keywords and takes the matching container out of CacheService. It then wraps the container's
 * HTML in a page with an impression-tracking script and hands a rebuilt AdResponse to a new
 * AdViewController as either an HTML or an MRAID banner. A missing keyword or cache entry reports
 * NETWORK_NO_FILL.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.network.AdResponse;
import com.elrilor.view.plugplay.bidder.BidderResponseContainer;
import com.elrilor.view.plugplay.bidder.CacheService;
import com.elrilor.view.plugplay.utils.helpers.Utils;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.HashMap;
import java.util.Map;

public class OXMBannerCustomEvent extends CustomEventBanner {
	private static final String TAG = "OXMBannerCustomEvent";
	private String riurl;
	private boolean isMRAID;
	/**
	 * Set to true on every load and shared by all instances, since it is static.
	 */
	public static boolean OXWinner;
	private AdResponse adResponse;

	 @Override
	    protected void loadBanner(Context context,
                CustomEventBannerListener customEventBannerListener,
                Map<String, Object> localExtras, Map<String, String> serverExtras) 
	 {			
			OXWinner = true;
	 
			// The "view" local extra must be the MoPubView being filled, because its keywords
			// carry the cache key.
			MoPubView mpubview = (MoPubView) localExtras.get("view");
	
			String allMopubKeywords = mpubview.getKeywords();

			AdViewController controller = new AdViewController(context, mpubview);

			if (TextUtils.isEmpty(allMopubKeywords)) 
			{
			  BFALogger.warn(TAG, "cache: Found no bidder keywords in this MopubView to get the corresponding ad container");
			  customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            
			} 
			else
			{
				String cacheKey = Utils.extractCacheKeyFromKeywords(allMopubKeywords);
            
				// The lookup removes the entry, so a second load with the same keywords finds
				// nothing and reports no fill.
				BidderResponseContainer bidderResponseContainer = CacheService.getInstance().getBidderResponseContainerForKey(cacheKey);
            
				if (bidderResponseContainer == null)
				{
					BFALogger.warn(TAG, "cache: Found no container for this 'ts' : " + cacheKey);
					customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
				} 
				else 
				{
					riurl = bidderResponseContainer.impressionURL;
					// Quotes the URL and adds a semicolon so it forms a JavaScript statement for
					// the urls[0]= slot, so a URL u becomes "u";.
					riurl = "\"" + riurl + "\";";
               
					String riScript = appendRiToTrackingScript(riurl);

					String openxhtml = bidderResponseContainer.adHTML;

					openxhtml = "<html><head>" + riScript + "<meta name='viewport' content='width=device-width' /></head><body style='margin: 0; padding: 0; '>" + openxhtml +  "</body></html>";
                
					isMRAID=bidderResponseContainer.isMRAID;

					Map<String, String> childServerExtras = new HashMap<String, String>();
					
					childServerExtras.put("Html-Response-Body",openxhtml);
					// Copied after the HTML body, so a server extra with the same key would
					// replace it.
					childServerExtras.putAll(serverExtras);
					
					if(!(isMRAID))
					{
						// Non-MRAID ads count the native impression right away; MRAID ads skip
						// this call.
						mpubview.trackNativeImpression();
					}
					
					if(!(isMRAID)){
					adResponse = new AdResponse.Builder()
							.setAdType("html")
							.setResponseBody(openxhtml)
							.setCustomEventClassName("com.mopub.mobileads.HtmlBanner")
							.setServerExtras(childServerExtras).build();}
					else{
						adResponse = new AdResponse.Builder()
						.setAdType("mraid")
						.setResponseBody(openxhtml)
						.setCustomEventClassName("com.mopub.mraid.MraidBannerHelper")
						.setServerExtras(childServerExtras).build();
						
					}
					controller.onAdLoadSuccess(adResponse);
				}
			}
	 }
	 /**
	  * Inserts riTemp at %s, so the generated script puts one URL in its array and appends it as
	  * the src of a hidden image element.
	  */
	 private String appendRiToTrackingScript(String riTemp) 
	    {
	        String riscript = "<script type=\"text/javascript\"> if (riTrackHelper == null || typeof(riTrackHelper) != \"function\")\n"+
	                "      \t{ function riTrackHelper() { var urls = new Array(); var i = 0;\n"+ 
	                " \turls[0]= %s "+ 
	                " \tvar hiddenSpan = document.createElement('span'); hiddenSpan.style.display = 'none';\n"+ 
	                "      \tvar i = 0;\n"+ 
	                "      \tfor (var i=0;i<urls.length;i++)\n"+ 
	                "      \t { var img = document.createElement('img'); img.src = urls[i]; hiddenSpan.appendChild(img); }\n"+ 
	                "      \t   } }\n"+ 
	                "          if(typeof riTrackHelper == 'function') { riTrackHelper(); }\n"+ 
	                "      </script>\n";
	        
	        riscript = String.format(riscript, riTemp);
	        
	        return riscript;
	    }
	 @Override
	 protected void onInvalidate() { }
}
