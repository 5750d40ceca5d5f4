/*
 * Adapts MoPub native ads to the shared adapter contract. The interstitial-style calls request,
 * isAdReady and display are refused, and work goes through getNative instead. getNative builds a
 * MoPubNative loader for the request's activity and netID, asks for a set of assets, and stores
 * the request as the single outstanding one. MoPub then calls onNativeLoad or onNativeFail, which
 * record response time, restore the saved default uncaught-exception handler if another is
 * installed, hand the result to the request and clear it so another getNative can proceed. When
 * the app finishes showing the ad it calls nativeDisplayFinished, which reports a display event.
 */
package com.cyreno.advertising;

import android.os.Build;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * Support for MoPub's "native" ads.
 */
public class MWMoPubNativeAdapter extends MWAdNetAdapter implements MoPubNative.MoPubNativeNetworkListener {
	/**
	 * Auction details for the last loaded ad, fetched from MWAdTrackMoPub in onNativeLoad and
	 * cleared at each new getNative; addInfoToEvent reads it.
	 */
	private MWMoPubAdInfo info;
	/**
	 * Default uncaught-exception handler captured at init, put back in the load and fail callbacks
	 * whenever the current default differs from it.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/**
	 * The one outstanding native request; while non-null, further getNative calls are refused
	 * until a load or fail callback sets it back to null.
	 */
	private ACNativeAdRequest adRequest;

	@Override
	public void adapterInit(JSONObject jsonObject) {
		netName = "MoPub";

		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		if (netID == null) {
			unusable = true;
			controller.logConfigError("Source=" + sourceName + ", netid is missing");
		} else {
			// A length other than 32 only logs a config error; the adapter stays usable.
			if (netID.length() != 32) {
				controller.logConfigError("netid may be the wrong length for source: " + sourceName);
			}

			if (!getSDKVersion().equals("4.12.0")) {
				controller.logConfigError("Source=" + sourceName + ", sdk version mismatch " + getSDKVersion());
			}

			// Below Jelly Bean the adapter is marked unusable without logging a config error.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				unusable = true;
			}
		}
	}

	@Override
	public String getSDKVersion() {
		String sdkVer = "Unknown";

		// Reads the SDK_VERSION constant by reflection; any failure, including the class not being
		// found, leaves the result as Unknown.
		try {
			Class mopubClass = Class.forName("com.mopub.common.MoPub");
			Field verField = mopubClass.getField("SDK_VERSION");
			sdkVer = (String) verField.get(mopubClass);
		} catch (Throwable t) {
		}

		return sdkVer;
	}

	@Override
	public boolean startNet() {
		// No need to do anything here
		return true;
	}

	@Override
	public boolean request() {
		log("request should not be called for native adapter");
		return false;
	}

	@Override
	public boolean isAdReady() {
		// No, adReady is reported via event
		return false;
	}

	@Override
	public boolean display() {
		log("display should not be called for native adapter");
		return false;
	}

	@Override
	public void addInfoToEvent(HashMap<String, Object> eventData) {
		if (info != null) {
			if (info.adDomain != null) {
				eventData.put("advertiser", info.adDomain);
			}
			if (info.bidderName != null) {
				eventData.put("bidder", info.bidderName);
			}
			if (info.bidPrice != null) {
				eventData.put("bid", info.bidPrice);
			}
			if (info.chargePrice != null) {
				eventData.put("price", info.chargePrice);
			}
			// fullAdType takes precedence; adType is used only when fullAdType is null.
			if (info.fullAdType != null) {
				eventData.put("adtype", info.fullAdType);
			} else if (info.adType != null) {
				eventData.put("adtype", info.adType);
			}
			if (info.networkType != null) {
				eventData.put("networktype", info.networkType);
			}
		}
	}

	@Override
	public boolean supportsNative() {
		return true;
	}

	@Override
	public boolean getNative(ACNativeAdRequest adRequest) {
		boolean rc = false;

		// A second call while one is outstanding returns false without touching either request.
		if (this.adRequest != null) {
			log("only 1 native ad request can be outstanding at a time");
		} else {
			// Cleared so addInfoToEvent cannot report the previous ad's details for this request.
			info = null;

			adRequest.nativeAdapter = this;
			adRequest.createViewBinder();
			adRequest.ready = false;
			adRequest.error = false;

			// Instantiate the MoPubNative class, and associate callback listeners.
			// Once initiated, the MoPubNative instance is responsible for loading
			// all the assets required to create a native ad.
			MoPubNative moPubNative = new MoPubNative(adRequest.activity, netID, this);

			// This ad renderer parses the <code>NativeAd</code> object and fills out
			// the template layout.
			MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(adRequest.vb);

			moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

			final EnumSet<RequestParameters.NativeAdAsset> assetsSet;
			// When mainImageId is 0, MAIN_IMAGE is left out of the requested assets; otherwise all
			// five assets are asked for.
			if (adRequest.mainImageId == 0) {
				assetsSet = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
						RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
						RequestParameters.NativeAdAsset.ICON_IMAGE);
			} else {
				assetsSet = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
						RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
						RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE);
			}

			RequestParameters requestParameters = new RequestParameters.Builder().keywords(keywords)
					// Add desired assets here
					.desiredAssets(assetsSet).build();

			// Stored before makeRequest so the load and fail callbacks find it whenever they run.
			this.adRequest = adRequest;
			// Start time for responseTime, which both callbacks compute as now minus this value.
			requestStartTime = System.currentTimeMillis();

			moPubNative.makeRequest(requestParameters);

			rc = true;
		}

		return rc;
	}

	@Override
	public void nativeDisplayFinished(ACNativeAdRequest adRequest) {
		dismissTime = System.currentTimeMillis();
		// Copies the request's click flag into the adapter before the display event goes to the
		// controller.
		clicked = adRequest.clicked;

		controller.adDisplayEvent(this);
	}

	/**
	 * Derives the serving network by searching the lowercased simple class name of the base native
	 * ad, then of its renderer, for known substrings; no match or any exception leaves MoPub.
	 * Example: a base ad class named FacebookNative becomes facebooknative and yields Facebook.
	 */
	private String getNetworkName(NativeAd nativeAd) {
		String network = "MoPub";

		try {
			String apiClass = nativeAd.getBaseNativeAd().getClass().getSimpleName().toLowerCase();
			if (apiClass.indexOf("facebook") >= 0) {
				network = "Facebook";
			} else if (apiClass.indexOf("millennial") >= 0) {
				network = "Millennial Media";
			} else if (apiClass.indexOf("flurry") >= 0) {
				network = "Flurry";
			} else {
				// The renderer's class name is checked only when the base ad's class name matched
				// none of the three substrings.
				apiClass = nativeAd.getMoPubAdRenderer().getClass().getSimpleName().toLowerCase();
				if (apiClass.indexOf("facebook") >= 0) {
					network = "Facebook";
				} else if (apiClass.indexOf("millennial") >= 0) {
					network = "Millennial Media";
				} else if (apiClass.indexOf("flurry") >= 0) {
					network = "Flurry";
				}
			}
		} catch (Throwable t) {
		}

		return network;
	}

	@Override
	public void onNativeLoad(NativeAd nativeAd) {
		// Any exception in the callback is logged as critical instead of propagating into the
		// MoPub SDK.
		try {
			responseTime = System.currentTimeMillis() - requestStartTime;

			String network = getNetworkName(nativeAd);

			log("onNativeLoad network=" + network);

			if (defaultExceptionHandler != null && defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler()) {
				log("restoring default exception handler");
				Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
			}

			// Auction details are looked up by netID, not by the ad object.
			info = MWAdTrackMoPub.getResponse(netID);
			if (adRequest != null) {
				// Display-state flags are reset before the request is marked ready and notified.
				adRequest.shown = false;
				adRequest.clicked = false;
				adRequest.finished = false;

				adRequest.adNetwork = network;
				adRequest.ready = true;

				adRequest.nativeAd = nativeAd;
				// The request itself becomes the ad's event listener, so impression and click
				// callbacks go to it.
				nativeAd.setMoPubNativeEventListener(adRequest);

				adRequest.nativeAdReady();
			}

			// Cleared even when it was already null, freeing the adapter for the next getNative.
			adRequest = null;
		} catch (Throwable t) {
			controller.logCriticalError("Exception in onNativeLoad", t);
		}
	}

	@Override
	public void onNativeFail(NativeErrorCode errorCode) {
		try {
			responseTime = System.currentTimeMillis() - requestStartTime;

			log("onNativeFail: " + errorCode.toString());

			if (defaultExceptionHandler != null && defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler()) {
				log("restoring default exception handler");
				Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
			}

			// The request's error flag is set before its error callback runs.
			if (adRequest != null) {
				adRequest.error = true;
				adRequest.nativeAdError();
			}

			adRequest = null;
		} catch (Throwable t) {
			controller.logCriticalError("Exception in onNativeFail", t);
		}
	}

}
