/*
 * Adapts the MediaBrix SDK to the MWAdNetAdapter contract, with one adapter per zone registered in
 * a static map keyed by zone id. The first adapter to call startNet becomes the primary. It
 * initializes the SDK with itself as event listener and is the only adapter that passes on pause
 * and resume. SDK callbacks can arrive at an adapter other than the one that owns their zone, so
 * each callback hands the event to the adapter registered for the callback's zone. adReady is set
 * by onAdReady and cleared by request and display, so each load allows at most one show.
 */
package com.cyreno.advertising;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.mediabrix.android.service.MediaBrixService;

import java.util.HashMap;

import org.json.JSONObject;

public class MWMediaBrixAdapter extends MWAdNetAdapter implements IAdEventsListener{
	private boolean adReady;
	private boolean primary;
	protected static boolean started = false;
    /**
     * Shared by all instances and filled in adapterInit, then read by the callbacks to route an
     * event to the adapter whose zoneID matches. The adapter found has a zoneID equal to the key,
     * so a forwarded call is handled there and is not forwarded again.
     */
    private static HashMap<String,MWMediaBrixAdapter> mbAdapters;

    // The MediaBrix SDK may replace the uncaught exception handlers; the primary saves these, and
    // whichever adapter an ad closes for puts them back
    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private static Thread.UncaughtExceptionHandler threadExceptionHandler;
    private void saveExceptionHandler() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		threadExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
    }
    /**
     * Waits 20 ms, ignoring interruption, then puts back both saved handlers only if either
     * current handler differs from its saved value.
     */
    private void restoreExceptionHandler() {
		try {
			Thread.sleep(20);
		} catch (Throwable t) {}
    	if (defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler() ||
    			threadExceptionHandler != Thread.currentThread().getUncaughtExceptionHandler()) {
    		log("restoring default exception handler");
    		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    		Thread.currentThread().setUncaughtExceptionHandler(threadExceptionHandler);
    	}
    }

	@Override
	public void adapterInit(JSONObject params) {
		netName = "MediaBrix";
		if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing for source="+sourceName);
		} else {
			if (mbAdapters == null)
				mbAdapters = new HashMap<String, MWMediaBrixAdapter>();
			// An adapter already marked unusable is not registered. A second adapter asking for a
			// zone already in the map is marked unusable, so each zone id maps to exactly one
			// adapter.
			if (!unusable) {
				if (mbAdapters.get(zoneID) != null) {
					unusable = true;
					controller.logConfigError("zoneid already in use for source="+sourceName);
				} else
					mbAdapters.put(zoneID, this);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public String getSDKVersion() {
		try {
			// Reads the "sdk" entry of the SDK's keyword map. A missing entry or any exception
			// gives "Unknown".
			HashMap<String, String> keywords = (HashMap<String, String>) MediaBrixService.getKeywords();
			String v = keywords.get("sdk");
			if (v != null)
				return v;
		} catch (Throwable t) {}
		return "Unknown";
	}

	public boolean startNet() {
		// The flag is static, so only the first adapter to start initializes the SDK and becomes
		// primary. Later calls return true without doing anything.
		if (!started) {
			started = true;
			primary = true;
	    	saveExceptionHandler();
			MediabrixAPI.getInstance().initialize(activity, "https://mobile.mediabrix.com/v2/manifest", netID, this);
			MediabrixAPI.getInstance().onResume(activity);
			restoreExceptionHandler();
		}
		return true;
	}

	public boolean isAdReady() {
		return adReady;
	}
	
	public boolean request() {
		adReady = false;
		MediabrixAPI.getInstance().load(activity, zoneID, null);
		return true;
	}

	public boolean display() {
		boolean result = false;
		if (isAdReady()) {
			adReady = false;
			MediabrixAPI.getInstance().show(activity, zoneID);
			result = true;
		}
		return result;
	}

    public void onPause() {
    	if (enabled && primary)
    		MediabrixAPI.getInstance().onPause(activity);
    }

    public void onResume() {
    	if (enabled && primary)
    		MediabrixAPI.getInstance().onResume(activity);
    }

	@Override
	public void onStarted(String zoneId) {}

	@Override
	public void onAdReady(String zoneId) {
	   	// Sometimes we get a callback for the wrong adapter; forward it to the right one
	   	if (!zoneId.equals(zoneID)) {
	   		MWMediaBrixAdapter ada = mbAdapters.get(zoneId);
	   		if (ada != null)
	   			ada.onAdReady(zoneId);
	   	} else {
			adReady = true;
			requestSuccess();
	   	}
	}

	@Override
	public void onAdUnavailable(String zoneId) {
	   	// Sometimes we get a callback for the wrong adapter; forward it to the right one
	   	if (!zoneId.equals(zoneID)) {
	   		MWMediaBrixAdapter ada = mbAdapters.get(zoneId);
	   		if (ada != null)
	   			ada.onAdUnavailable(zoneId);
	   	} else
	   		requestError();
	}

	@Override
	public void onAdShown(String zoneId) {}

	@Override
	public void onAdClicked(String zoneId) {
	   	// Sometimes we get a callback for the wrong adapter; forward it to the right one
	   	if (!zoneId.equals(zoneID)) {
	   		MWMediaBrixAdapter ada = mbAdapters.get(zoneId);
	   		if (ada != null)
	   			ada.onAdClicked(zoneId);
	   	} else
	   		reportClick();
	}

	@Override
    public void onAdRewardConfirmation(String zoneId) {}

	@Override
	public void onAdClosed(String zoneId) {
	   	// Sometimes we get a callback for the wrong adapter; forward it to the right one
	   	if (!zoneId.equals(zoneID)) {
	   		MWMediaBrixAdapter ada = mbAdapters.get(zoneId);
	   		if (ada != null)
	   			ada.onAdClosed(zoneId);
	   	} else {
	   		restoreExceptionHandler();
	   		adDismissed();
	   	}
	}

}
