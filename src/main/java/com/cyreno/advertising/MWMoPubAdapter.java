/*
 * Adapts MoPub to MWAdNetAdapter in three modes: an interstitial, a rewarded video when rewarded
 * is set, and a banner view. In each mode netID is the ad unit, and request or getBanner starts a
 * load. The SDK listener callbacks here report success, failure, clicks and dismissal to the base
 * class. After a load, MWAdTrackMoPub.getResponse(netID) supplies the response details in info,
 * which feeds pricing, event fields and getAdResponseInfo.
 */
package com.cyreno.advertising;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class MWMoPubAdapter extends MWAdNetAdapter implements
		MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener, MoPubView.BannerAdListener
{
	private static final String SDK_VERSION = "4.12.0";
	private MoPubInterstitial ad;
    private boolean rewardDismissed;
    private boolean needReward;
    private MWMoPubAdInfo info;
    private MoPubView bannerView;
    
	@Override
	public void adapterInit(JSONObject params) {
		netName = "MoPub";
		
		if (netID == null) {
			unusable = true;
			controller.logConfigError("Source="+sourceName+", netid is missing");
		} else {
			// Rough sanity check of the id length
			if (netID.length() < 32)
				controller.logConfigError("netid may be the wrong length for source: "+sourceName);
			if (!getSDKVersion().equals(SDK_VERSION))
				controller.logConfigError("Source="+sourceName+", sdk version mismatch "+getSDKVersion());
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				unusable = true;
			else
				checkUnity();
		}
    }

	public String getSDKVersion() {
		String sdkVersion = "Unknown";
		try {
			Class<?> mopub = Class.forName("com.mopub.common.MoPub");
			Field version = mopub.getField("SDK_VERSION");
			sdkVersion = (String)version.get(mopub);
		} catch (Throwable t) {}
		return sdkVersion;
	}

    public boolean doesNotifyOfReward() {return true;}
    
	public boolean startNet() {
		if (rewarded) {
			MoPub.initializeRewardedVideo(activity);
			MoPub.setRewardedVideoListener(this);
		}
		return true;
	}

    public double getAdPrice() {
    	// Falls back to the base price when no response details or no charge price are known.
    	// Returns 0.0 once the ad is no longer ready. Otherwise parses the charge price, so "1.25"
    	// gives 1.25, and an unparsable value also falls back to the base price.
    	if (info == null)
    		return super.getAdPrice();
    	if (info.chargePrice == null)
    		return super.getAdPrice();
    	if (!isAdReady())
    		return 0.0;
    	try {
    		return Double.parseDouble(info.chargePrice);
    	} catch (Throwable t) {}
    	return super.getAdPrice(); // shouldn't happen
    }
    
    public boolean request() {
    	// Reward flags and response details are reset so that state from a previous ad does not
    	// carry into this load.
    	rewardDismissed = false;
    	needReward = false;
    	info = null;
    	if (rewarded)
    		MoPub.loadRewardedVideo(netID);
    	else {
    		// The interstitial is created once, with this adapter as its listener, and reused.
    		// Keywords are applied again on every request.
    		if (ad == null) {
    			ad = new MoPubInterstitial(activity, netID);
    			ad.setInterstitialAdListener(this);
    		}
    		if (keywords != null)
    			ad.setKeywords(keywords);
    		ad.load();
    	}
    	return true;
    }
    
    public boolean isAdReady() {
    	return rewarded ? MoPub.hasRewardedVideo(netID) : ad == null ? false : ad.isReady();
    }
    
    public boolean display() {
    	boolean result = false;
    	if (isAdReady()) {
    		controller.setNoStartStop();
    		if (rewarded) {
    			MoPub.showRewardedVideo(netID);
	    		result = true;
    		} else {
	    		if (ad.show()) result = true;
    		}
    	}
    	return result;
    }

    public String getAdResponseInfo() {
    	return info == null ? null : info.toString();
    }
    
    public void addInfoToEvent(HashMap<String,Object> event) {
    	if (info != null) {
    		if (info.adDomain != null)
    			event.put("advertiser", info.adDomain);
    		if (info.bidderName != null)
    			event.put("bidder", info.bidderName);
    		if (info.bidPrice != null)
    			event.put("bid", info.bidPrice);
    		if (info.chargePrice != null)
    			event.put("price", info.chargePrice);
    		// fullAdType is preferred for the "adtype" key; adType is used only when fullAdType is
    		// null.
    		if (info.fullAdType != null)
    			event.put("adtype", info.fullAdType);
    		else if (info.adType != null)
    			event.put("adtype", info.adType);
    		if (info.networkType != null)
    			event.put("networktype", info.networkType);
    	}
    }
    
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		log("onInterstitialLoaded");
		// info is fetched after requestSuccess returns, so during that call info is still the null
		// set by request.
		requestSuccess();
		info = MWAdTrackMoPub.getResponse(netID);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		log("onInterstitialFailed");
		requestErrorMsg = errorCode.toString();
		requestError();
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		reportClick();
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		adDismissed();
	}

	@Override
	public void readCreativeId(String id) {
		// Only logs a critical error. Creative details for this adapter are taken from
		// MWAdTrackMoPub responses.
		controller.logCriticalError("readCreativeId should not be called for this adapter type", null);
	}

	@Override
	public void onRewardedVideoLoadSuccess(String adUnitId) {
		requestSuccess();
		info = MWAdTrackMoPub.getResponse(netID);
	}

	@Override
	public void onRewardedVideoLoadFailure(String adUnitId,
			MoPubErrorCode error) {
		requestErrorMsg = error.toString();
		requestError();
	}

	@Override
	public void onRewardedVideoStarted(String adUnitId) {}

	@Override
	public void onRewardedVideoPlaybackError(String adUnitId,
			MoPubErrorCode error) {}

	@Override
	public void onRewardedVideoClosed(String adUnitId) {
		// Close and completion can arrive in either order, and both orders end with adDismissed
		// before adRewarded. If completion came first, needReward is set and the reward is granted
		// here after dismissal. If close comes first, rewardDismissed lets completion grant the
		// reward directly.
		rewardDismissed = true;
		adDismissed();
		if (needReward) adRewarded();
	}

	@Override
	public void onRewardedVideoCompleted(Set<String> adUnitIds,
			MoPubReward reward) {
    	if (rewarded) {
    		if (rewardDismissed)
    			adRewarded();
    		else
    			needReward = true;
    	}
	}
	
	// for banner version
    public boolean supportsBanners() {return true;}
	
    public View getBanner(Activity act) {
    	try {
	    	log("getBanner");
	    	// Each call builds a new view and records requestStartTime, which onBannerLoaded and
	    	// onBannerFailed use to compute responseTime. Any exception is printed and null is
	    	// returned.
	    	clicked = false;
	    	bannerView = new MoPubView(act);
	    	bannerView.setAdUnitId(netID);
	    	bannerView.setBannerAdListener(this);
			if (keywords != null)
				bannerView.setKeywords(keywords);
			requestStartTime = System.currentTimeMillis();
	        bannerView.loadAd();
	        return bannerView;
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
    	return null;
    }
    
    public void clearBanner() {
    	try {
    		log("clearBanner");
	        if (bannerView != null) {
	        	// Autorefresh and the listener are turned off before the view is detached and
	        	// destroyed. Then dismissTime is set and the display is reported to the
	        	// controller. bannerView is cleared even if these steps throw.
	        	bannerView.setAutorefreshEnabled(false);
	        	bannerView.setBannerAdListener(null);
	            ViewGroup parent = (ViewGroup)bannerView.getParent();
	            if (parent != null)
	                parent.removeView(bannerView);
	            bannerView.destroy();
	            dismissTime = System.currentTimeMillis();
	            controller.adDisplayEvent(this);
	        }
        } catch (Throwable t) {
        	t.printStackTrace();
        }
    	bannerView = null;
    }

	private float getScreenDensity() {
       DisplayMetrics metrics = new DisplayMetrics();
       activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
       return metrics.density;
    }
	
	@Override
	public void onBannerLoaded(MoPubView banner) {
		try {
	    	log("onBannerLoaded");
			responseTime = System.currentTimeMillis() - requestStartTime;
	    	info = MWAdTrackMoPub.getResponse(netID);
	    	displayTime = System.currentTimeMillis();
	    	// The Unity notice is sent only while a banner is still held, that is, before
	    	// clearBanner runs.
	    	if (bannerView != null && controller.unity && UnityAdControl.instance != null)
	    		UnityAdControl.instance.onBannerLoaded();
		} catch (Throwable t) {}
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		try {
	    	log("onBannerFailed");
			responseTime = System.currentTimeMillis() - requestStartTime;
	    	// Autorefresh is stopped on failure, and exceptions in these callbacks are swallowed.
	    	if (bannerView != null)
	    		bannerView.setAutorefreshEnabled(false);
	    	if (controller.unity && UnityAdControl.instance != null)
	    		UnityAdControl.instance.onBannerFailed();
		} catch (Throwable t) {}
	}

	@Override
	public void onBannerClicked(MoPubView banner) { clicked = true; }

	@Override
	public void onBannerExpanded(MoPubView banner) {}

	@Override
	public void onBannerCollapsed(MoPubView banner) {}

}
