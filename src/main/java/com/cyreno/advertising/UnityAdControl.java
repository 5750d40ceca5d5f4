/*
 * Bridges a Unity game to the ad system. The constructor builds an AdControl2 on the UI thread,
 * registers itself for parameter updates and reports readiness through a UnityAdControlListener.
 * Public methods called from Unity forward to adControl, and most return false, an empty string or
 * the caller's default while adControl is still null. Ad-system callbacks (dismiss, reward,
 * request results, logged data) are relayed to the listener, and dismiss and reward are moved onto
 * the main thread if needed. A successful display call arms a two-stage timeout on the
 * controller's handler, and dismiss or reward cancels it; banner show and clear share the banner
 * fields on the UI thread.
 */
package com.cyreno.advertising;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is handed to AdControl2 as its activity host, and in test mode also as its test
 * listener, so AdControl2 calls back into the overrides below.
 */
public class UnityAdControl implements MWActivity, ParamListener, MWAdEvents,  AdTestListener2 {

	private UnityAdControlListener unityListener;
	private Activity activity;
	private AdControl2 adControl;
	/**
	 * Set in the constructor so the UI-thread runnable can pass this object to AdControl2; each
	 * new construction overwrites it.
	 */
	protected static UnityAdControl instance = null;
	/**
	 * Returned by isSoundOn; starts as true and is changed only by setSound.
	 */
	private boolean sounds;

	public UnityAdControl(final Activity act, final UnityAdControlListener unityListener, final String paramsName, final boolean test) {

		this.activity = act;
		this.unityListener = unityListener;
		instance = this;
		sounds = true;

		// adControl stays null until this runnable runs, which is why the public methods check it
		// for null.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only in test mode is this object passed as the third argument; otherwise null is
				// passed.
				if (test) {
					adControl = new AdControl2(instance, paramsName, instance);
				} else {
					adControl = new AdControl2(instance, paramsName, null);
				}

				adControl.setUnity(true);
				// Applies a setLogging call made before this runnable ran, when adControl did not
				// yet exist to receive it.
				if (logging) {
					adControl.setLogging(true);
				}

				AdParams2 adParams = adControl.getAdParams();
				adParams.addListener(instance);

				// If the params are already loaded, Unity is told at once; otherwise paramsChanged
				// sends the notice later.
				if ( adParams.ready ) {
					notifyUnityReady();
				}

				adControl.setAudioManager((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
			}
		});

	}

	/**
	 * Reads UnityPlayer.currentActivity by reflection and only logs when it differs from the saved
	 * activity; the saved one is never replaced. Any failure, such as the class being absent, is
	 * printed and swallowed.
	 */
	public void verifyActivity() {
		try {
			Log.e("UnityAdControl", "verifyActivity");
			Class classtype = Class.forName("com.unity3d.player.UnityPlayer");
			Field activityValue = classtype.getField("currentActivity");
			Activity newActivity = (Activity)activityValue.get(classtype);
			if ( newActivity != activity ) {
				Log.e("UnityAdControl", "current activity is different than saved activity");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}


	}

	// ----------------------------------------------------------------------------

	void notifyUnityReady() {
		if (unityListener != null) {
			unityListener.adParamsReady();
		}
	}

	@Override
	public void paramsChanged() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyUnityReady();
			}
		});
	}

	// ----------------------------------------------------------------------------

	public void setListenerTimeout(int to) {
		if (adControl != null) {
			AdParams2 adParams = adControl.getAdParams();
			if (adParams != null) {
				adParams.setListenerTimeout(to);
			}
		}
	}
	
	// ----------------------------------------------------------------------------

	private boolean logging;

	public void setLogging(boolean turnOn) {
		if (adControl != null) {
			adControl.setLogging(turnOn);
		}

		// Kept so the constructor's runnable can apply it if adControl did not exist yet.
		logging = turnOn;
	}

	// ----------------------------------------------------------------------------

	private void clearDisplayTimeout() {
		// Each removal has its own try so that a failure on the first, for example a null
		// adControl, does not skip the second.
		try {
			adControl.getController().handler.removeCallbacks(displayTimeoutTask1);
		} catch (Throwable ignore) {
		}

		try {
			adControl.getController().handler.removeCallbacks(displayTimeoutTask2);
		} catch (Throwable ignore) {
		}
	}

	private void setupDisplayTimeout() {
		if (unityListener != null) {
			int timeout = adControl.getController().unityDisplayTimeout;
			// Example: with unityDisplayTimeout 6000, stage one runs after 3000 ms and, if no ad
			// is showing, stage two runs after another 3000 ms. A value below 1000 arms no
			// timeout.
			if (timeout >= 1000) {
				try {
					adControl.getController().handler.postDelayed(displayTimeoutTask1, timeout / 2);
				} catch (Throwable ignore) {
				}
			}
		}
	}

	private Runnable displayTimeoutTask1 = new Runnable() {
		@Override
		public void run() {
			clearDisplayTimeout();
			// If an ad is already showing at the halfway check, the chain stops and no timeout is
			// reported.
			if (!adControl.isAdDisplaying()) {
				try {
					adControl.getController().handler.postDelayed(displayTimeoutTask2, adControl.getController().unityDisplayTimeout / 2);
				} catch (Throwable ignore) {
				}
			}
		}
	};

	private Runnable displayTimeoutTask2 = new Runnable() {
		@Override
		public void run() {
			clearDisplayTimeout();
			// Second check at the full timeout; only if there is still no ad is Unity told, on the
			// UI thread.
			if (unityListener != null && !adControl.isAdDisplaying()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						unityListener.adDisplayTimeout();
					}
				});
			}
		}
	};

	// ----------------------------------------------------------------------------

	// Banner items
	private RelativeLayout bannerLayout;
	private View banner;
	private PopupWindow bannerPopup;
	/**
	 * Position code from showBanner, read by setBannerGravity on the UI thread.
	 */
	private int bannerPosition;

	/**
	 * Codes 0–2 place the banner top left, centre and right, 3 centres it, and 4–6 place it bottom
	 * left, centre and right; any other value falls back to top left.
	 */
	private void setBannerGravity( int pos ) {
		switch (pos) {
		case 0:
			bannerLayout.setGravity( Gravity.LEFT | Gravity.TOP );
			break;
		case 1:
			bannerLayout.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.TOP );
			break;
		case 2:
			bannerLayout.setGravity( Gravity.RIGHT | Gravity.TOP );
			break;
		case 3:
			bannerLayout.setGravity( Gravity.CENTER );
			break;
		case 4:
			bannerLayout.setGravity( Gravity.LEFT | Gravity.BOTTOM );
			break;
		case 5:
			bannerLayout.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
			break;
		case 6:
			bannerLayout.setGravity( Gravity.RIGHT | Gravity.BOTTOM );
			break;
		default:
			bannerLayout.setGravity( Gravity.LEFT | Gravity.TOP );
			break;
		}
	}

	private void showBannerOnUIThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the first call builds the layout; later calls just reapply the gravity.
					// If getBanner returns null nothing is added, so the next call tries again.
					if (banner == null) {
						banner = adControl.getBanner(activity);
						if (banner != null) {
							bannerLayout = new RelativeLayout(getActivity());
							setBannerGravity( bannerPosition );
							bannerLayout.addView(banner);

							// A full-screen RelativeLayout over the activity content lets the
							// gravity place the banner anywhere on screen.
							activity.addContentView(bannerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
							bannerLayout.setVisibility(View.VISIBLE);
						}
					}
					else {
						setBannerGravity( bannerPosition );
					}
				} catch (Throwable ignore) {
				}
			}
		});

	}

	private void handleShowBanner() {
		try {
			showBannerOnUIThread();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void showBanner( int pos ) {
		try {
			// Stored before posting so the runnable, which itself posts again through
			// showBannerOnUIThread, reads the new position.
			bannerPosition = pos;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleShowBanner();
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Dismisses any popup, tells adControl to clear, then detaches the banner and its layout.
	 */
	private void handleClearBanner() {
		try {
			if (bannerPopup != null) {
				bannerPopup.dismiss();
			}
			adControl.clearBanner();

			if (bannerLayout != null) {
				if (banner != null) {
					bannerLayout.removeView(banner);
				}
				ViewGroup p = (ViewGroup) bannerLayout.getParent();
				if (p != null) {
					p.removeView(bannerLayout);
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Reset even after an exception, so the next showBanner builds a fresh layout.
		bannerLayout = null;
		banner = null;
		bannerPopup = null;

	}

	public void clearBanner() {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleClearBanner();
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	protected void onBannerFailed() {
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private float getScreenDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	private void onBannerLoadedOnUIThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					MoPubView bv = (MoPubView) banner;

					// The ad size is scaled by screen density; for example, 320×50 at density 2.0
					// becomes 640×100. Any failure, such as a banner that is not a MoPubView, is
					// swallowed.
					int height = bv.getAdHeight();
					int width = bv.getAdWidth();
					float density = getScreenDensity();

					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bv.getLayoutParams();

					rlp.width = (int)(width * density);
					rlp.height = (int)(height * density);

					bv.setLayoutParams(rlp);
				} catch (Throwable ignore) {
				}
			}
		});


	}

	protected void onBannerLoaded() {
		onBannerLoadedOnUIThread();
	}

	// ----------------------------------------------------------------------------

	public boolean displayAd() {
		boolean rslt;
		if (adControl == null) {
			rslt = false;
		} else {
			rslt = adControl.displayAd();
			// The timeout is armed only when adControl accepted the display request.
			if (rslt) {
				setupDisplayTimeout();
			}
		}

		return rslt;
	}

	public boolean displayRewardedAd() {
		boolean rslt;
		if (adControl == null) {
			rslt = false;
		} else {
			rslt = adControl.displayRewardedAd();
			if (rslt) {
				setupDisplayTimeout();
			}
		}

		return rslt;
	}

	public boolean isRewardedAdAvailable() {
		return adControl == null ? false : adControl.isRewardedAdAvailable();
	}

	public boolean isAdDisplaying() {
		return adControl == null ? false : adControl.isAdDisplaying();
	}

	public boolean isTimeForAd() {
		return adControl == null ? false : adControl.isTimeForAd();
	}

	public String getLastAdNets() {
		return adControl == null ? "" : adControl.getLastAdNets();
	}

	public String getVersion() {
		return "2.3.8";
	}

	public String getGender() {
		String g = adControl == null ? null : adControl.getGender();

		return (g == null ? "" : g);
	}

	public void allowDemographicAds() {
		if (adControl != null ) {
			adControl.allowDemographicAds();
		}
	}

	public String getAgeRange() {
		String ar = adControl == null ? null : adControl.getAgeRange();

		return (ar == null ? "" : ar);
	}

	public String getSourceNames() {
		ArrayList<String> sourceNames = adControl == null ? null : adControl.getController().getSourceNames();

		// Returns an empty string for no sources; otherwise returns {"arraydata":[...]}.
		if (sourceNames == null || sourceNames.size() == 0) {
			return "";
		} else {
			JSONObject json = convertArrayToJSON(sourceNames);
			return json.toString();
		}
	}

	public boolean requestAdFromSource(String source) {
		return adControl == null ? false : adControl.getController().requestAdFromSource(source);
	}

	public boolean displayAdFromSource(String source) {
		return adControl == null ? false : adControl.getController().displayAdFromSource(source);
	}

	public String getAdparamString( String key, String defaultreturn) {
		if (adControl != null) {
			AdParams2 adParam = adControl.getAdParams();
			if (adParam != null) {
				defaultreturn = adParam.getString(key, defaultreturn);
			}
		}

		return defaultreturn;
	}

	public int getAdparamInt( String key, int defaultreturn) {
		if (adControl != null) {
			AdParams2 adParam = adControl.getAdParams();
			if (adParam != null) {
				defaultreturn = adParam.getInt(key, defaultreturn);
			}
		}

		return defaultreturn;
	}

	public boolean getAdparamBool( String key, boolean defaultreturn) {
		if (adControl != null) {
			AdParams2 adParam = adControl.getAdParams();
			if (adParam != null) {
				defaultreturn = adParam.getBool(key, defaultreturn);
			}
		}

		return defaultreturn;
	}

	public String getAdparamArray( String key, String defaultreturn) {
		if (adControl != null) {
			AdParams2 adParam = adControl.getAdParams();
			if (adParam != null) {
				ArrayList<String> data = adParam.getArray(key);

				// A missing array leaves the caller's default unchanged.
				if (data != null) {
					JSONObject json = convertArrayToJSON(data);
					defaultreturn = json.toString();
				}
			}
		}

		return defaultreturn;
	}

	/**
	 * Example: ["a","b"] becomes {"arraydata":["a","b"]}. On a JSONException the trace is printed
	 * and an object without arraydata may be returned.
	 */
	private JSONObject convertArrayToJSON(ArrayList array) {
		JSONObject jsndata = new JSONObject();

		try {
			JSONArray arraydata = new JSONArray();
			Iterator<String> itrObj = array.iterator();
			while(itrObj.hasNext()) {
				arraydata.put(itrObj.next());
			}

			jsndata.put("arraydata", arraydata);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsndata;
	}

	public void setSound( boolean s ) {
		sounds = s;
	}

	// ----------------------------------------------------------------------------

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void setNoStartStop() {
	}

	@Override
	public boolean isSoundOn() {
		return sounds ;
	}

	@Override
	public int getInternalAdLayoutId() {
		return 0;
	}

	@Override
	public int getInternalAdLayout() {
		return 0;
	}

	@Override
	public int getInternalAdButton() {
		return 0;
	}

	@Override
	public void internalAdSkipAction(View v) {
	}

	@Override
	public void setCrashString(String crashCategory, String crashMessage) {
		unityListener.adCrashData(crashCategory, crashMessage);
	}

	@Override
	public void adWasDisplayed() {
	}

	private void dismissOnUIThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				unityListener.adDismissed();

			}
		});
	}

	@Override
	public void adDismissed() {
		clearDisplayTimeout();
		if (unityListener != null) {
			// Called directly when already on the main thread; otherwise the call is posted
			// through the activity.
			if (Looper.getMainLooper().getThread() == Thread.currentThread() ) {
				unityListener.adDismissed();
			} else {
				dismissOnUIThread();
			}
		}
	}

	private void rewardOnUIThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				unityListener.adRewarded();
			}
		});
	}

	@Override
	public void adRewarded() {
		// Cancels the pending display timeout so that a reward is not followed by a timeout
		// report.
		clearDisplayTimeout();
		if (unityListener != null) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread() ) {
				unityListener.adRewarded();
			} else {
				rewardOnUIThread();
			}
		}
	}

	@Override
	public ArrayList<String> getInternalAdInfo(int num) {
		return null;
	}

	@Override
	public int getMaxInternalAds() {
		return 0;
	}

	@Override
	public void adClick(String adNet, String adType, String adURL) {
	}

	// ----------------------------------------------------------------------------

	@Override
	public void logAdEvent(String eventName, HashMap eventData) {
	}

	/**
	 * Example: {"net":"x"} becomes {"eventdata":[{"key":"net","value":"x"}]}, in the map's key
	 * iteration order.
	 */
	private JSONObject convertEventToJSON(Map<String, Object> eventData) {
		JSONObject jsndata = new JSONObject();

		try {
			JSONArray arraydata = new JSONArray();
			Iterator<String> itrObj = eventData.keySet().iterator();
			while(itrObj.hasNext()) {
				JSONObject obj = new JSONObject();
				String key = itrObj.next();
				obj.put("key", key);
				obj.put("value", eventData.get(key));
				arraydata.put(obj);
			}

			jsndata.put("eventdata", arraydata);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsndata;
	}

	@Override
	public void logAdData(Map<String, Object> eventData) {
		JSONObject json = convertEventToJSON(eventData);
		unityListener.logAdData(json.toString());
	}

	// ----------------------------------------------------------------------------

	@Override
	public void requestSuccessfull(String interstitialName) {
		// The interstitial name is dropped; Unity only learns whether the request succeeded.
		unityListener.requestSuccess();
	}

	@Override
	public void requestFailed(String interstitialName, String error) {
		// Both the name and the error text are dropped; Unity only receives the failure signal.
		unityListener.requestError();
	}
}
