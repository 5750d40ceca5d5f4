/*
 * Wraps a Greystripe fullscreen ad for one netID and reports fetch results, clicks and dismissals
 * to the base adapter through its GSAdListener callbacks. startNet creates the ad and registers
 * this object as listener, so it must run before request, which calls fetch on that ad.
 */
package com.cyreno.advertising;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSSdkInfo;

import org.json.JSONObject;

public class MWConversantAdapter extends MWAdNetAdapter implements GSAdListener {
	
	private GSFullscreenAd	ad;

	public void adapterInit(JSONObject jParams) {
		
		netName = "Conversant";
		
		if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing for source="+sourceName);
			return;
		}
		
		checkUnity();
	}

	public String getSDKVersion() {
		return GSSdkInfo.getVersion();
	}

	public boolean startNet() {
		
		ad = new GSFullscreenAd(activity, netID);
		ad.addListener(this);
        	
		return true;
	}
	
	public boolean request() {
		ad.fetch();
		return true;
	}

	public boolean isAdReady() {
		// False until startNet has created the ad.
		return ad != null && ad.isAdReady();
	}
	
	public boolean display() {

		if (! isAdReady())
			return false;
			
		controller.setNoStartStop();
		ad.display();
		return true;
	}

	public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
		// Stores the SDK's message before requestError, so the failure reason is available with
		// it.
		requestErrorMsg = errorCode.getErrorMessage();
		requestError();
	}

	public void onAdClickthrough(GSAd ad) {
		reportClick();
	}

	
	public void onAdDismissal(GSAd gsAd) {
		adDismissed();
	}

	
	 public void onFetchedAd(GSAd gsAd) {
		 // Records the fetched ad's id before reporting success.
		 adID = String.valueOf(gsAd.getId());
		 requestSuccess();
	 }

	
	 public void onAdExpansion(GSAd gsAd) { }

	
	 public void onAdCollapse(GSAd gsAd) { }

	
	 public void onAdResize(GSAd gsAd, int x, int y, int width, int height) { }
}
