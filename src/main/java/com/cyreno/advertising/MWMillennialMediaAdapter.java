/*
 * Wraps a Millennial Media interstitial for the MWAdNetAdapter framework on Android Jelly Bean and
 * later. adapterInit checks the configuration, and startNet initializes the SDK once per process
 * through a static flag. request lazily creates one InterstitialAd per adapter, with this adapter
 * as its listener, and loads it; display shows it when it is ready. Load, click, close and expiry
 * callbacks are relayed to the base class.
 */
package com.cyreno.advertising;

import android.os.Build;

import com.millennialmedia.AppInfo;
import com.millennialmedia.CreativeInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class MWMillennialMediaAdapter extends MWAdNetAdapter implements InterstitialAd.InterstitialListener {
	private static final String SDK_VERSION = "6.4.0-0220c20";
	private static boolean initialized = false;
	private InterstitialAd ad;

	@Override
	public void adapterInit(JSONObject params) {
		netName = "Millennial Media";

		// Checks run in order and stop at the first failure. An Android version below Jelly Bean
		// disables the adapter without logging. A version mismatch only logs and leaves the
		// adapter usable.
		if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing for source="+sourceName);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			unusable = true;
		} else if (zoneID == null) {
			unusable = true;
			controller.logConfigError("zoneid is missing for source="+sourceName);
		} else if (!getSDKVersion().equals(SDK_VERSION)) {
			// do this last
			controller.logConfigError("Source="+sourceName+", sdk version mismatch: "+getSDKVersion());
		}
	}

	public String getSDKVersion() {
		String sdkVersion = "Unknown";
		try {
			Class<?> mmsdk = Class.forName("com.millennialmedia.MMSDK");
			Field version = mmsdk.getField("VERSION");
			// VERSION is a static field, so the argument to get is ignored. Any reflection failure
			// keeps "Unknown".
			sdkVersion = (String)version.get(mmsdk);
		} catch (Throwable t) {}
		return sdkVersion;
	}

	public boolean startNet() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (initialized)
				result = true;
			else
				try {
					// The flag is set before the SDK calls and cleared if they throw, so a later
					// startNet tries initialization again.
					initialized = true;
					MMSDK.initialize(activity.getApplication());
					AppInfo ai = new AppInfo();
					ai.setSiteId(netID);
					MMSDK.setAppInfo(ai);
					result = true;
				} catch (Throwable t) {
					initialized = false;
					log("startNet exception: "+t.getMessage());
				}
		}
		return result;
	}

    public boolean request() {
    	// The ad is created once and reused for later loads. If creation throws, ad stays null and
    	// the next request tries again.
    	if (ad == null)
    		try {
    			ad = InterstitialAd.createInstance(zoneID);
    			ad.setListener(this);
    		} catch (MMException me) {
    			log("Request Exception: "+me.getMessage());
    			return false;
    		}
    	ad.load(activity, null);
    	return true;
    }
    
    public boolean isAdReady() {
    	return (ad == null || ad.hasExpired()) ? false : ad.isReady();
    }
    
    public boolean display() {
    	boolean result = false;
    	if (isAdReady()) {
    		controller.setNoStartStop();
    		try {
	    		ad.show(activity);
	    		result = true;
    		} catch (MMException me) {
    			log("Display Exception: "+me.getMessage());
    		}
    	}
    	return result;
    }

	@Override
	public void onShowFailed(InterstitialAd interstitialAd,
			InterstitialAd.InterstitialErrorStatus errorStatus) {
		adDismissed();
	}

	@Override
	public void onClosed(InterstitialAd interstitialAd) {
		adDismissed();
	}

	@Override
	public void onShown(InterstitialAd interstitialAd) {}

	@Override
	public void onLoadFailed(InterstitialAd interstitialAd,
			InterstitialAd.InterstitialErrorStatus errorStatus) {
		requestErrorMsg = errorStatus.getDescription();
		requestError();
	}

	@Override
	public void onLoaded(InterstitialAd interstitialAd) {
		try {
			CreativeInfo ci = interstitialAd.getCreativeInfo();
			if (ci != null) {
				String cid = ci.getCreativeId();
				String ds = ci.getDemandSource();
				// adID joins the demand source and the creative id, so "S" and "42" give "S-42".
				// Without a creative id, adID is left as it was. Failures here are swallowed, so
				// requestSuccess still runs.
				if (cid != null) {
					if (ds != null)
						adID = ds+"-"+cid;
					else
						adID = cid;
				}
			}
		} catch (Throwable t) {}
		requestSuccess();
	}

	@Override
	public void onClicked(InterstitialAd interstitialAd) {
		reportClick();
	}

	@Override
	public void onAdLeftApplication(InterstitialAd interstitialAd) {}

	@Override
	public void onExpired(InterstitialAd interstitialAd) {
		adExpired();
	}
}
