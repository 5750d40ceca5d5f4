package com.cyreno.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one adapter per source and the tiers from the ad params, starts the nets the tiers use,
 * keeps the rewarded tiers and one interstitial tier requesting, and shows their ads for the host.
 */
public class MWAdNetController implements ParamListener {
	public static boolean logging = false;
	public static boolean tablet;
	/**
	 * The running controller, reached by the internal ad screen's static calls.
	 */
	private static MWAdNetController current;

	public Handler handler;
	public int unityDisplayTimeout;
	protected final String version = "2.3.8";
	protected MWActivity mwActivity;
	protected boolean unity;
	protected boolean alwaysFinishActivitiesOptionEnabled;
	// No source of these here; they stay unset.
	protected boolean limitAdTracking;
	protected String deviceAdvertisingID;
	protected String mwGender;
	protected String mwAgeRange;
	protected int deadmanTime = 10000;
	protected AudioManager audioManager;

	private AdParams2 adParams;
	private AdTestListener2 testListener;
	private MWAdEvents adEvents;
	private LinkedHashMap<String, MWAdNetAdapter> sourcesByName = new LinkedHashMap<String, MWAdNetAdapter>();
	/**
	 * Usable tiers, lowest priority number first.
	 */
	private ArrayList<MWAdNetTier> tiers = new ArrayList<MWAdNetTier>();
	private ArrayList<String> lastAdNets = new ArrayList<String>();
	private Boolean newDay;
	private boolean started;
	private boolean adShowing;
	private boolean muted;
	private int nextInternalAd;
	private String internalClickURL;

	public MWAdNetController(MWActivity mwActivity, AdParams2 adParams, AdTestListener2 testListener) {
		this.mwActivity = mwActivity;
		this.adParams = adParams;
		this.testListener = testListener;
		if (mwActivity instanceof MWAdEvents) {
			adEvents = (MWAdEvents) mwActivity;
		}
		handler = new Handler(Looper.getMainLooper());
		current = this;

		Activity act = mwActivity.getActivity();
		// Large and xlarge screens count as tablets. The field is static, so the last controller
		// constructed sets it.
		tablet = (act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		alwaysFinishActivitiesOptionEnabled = Settings.Global.getInt(act.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
		readDemographics();
	}

	private void log(String msg) {
		if (logging) {
			Log.e("MWAdNetController", msg);
		}
	}

	/**
	 * The survey of MWInternalAdActivity saves these.
	 */
	void readDemographics() {
		SharedPreferences prefs = getActivity().getSharedPreferences("MWAds", Context.MODE_PRIVATE);
		mwGender = prefs.getString("MWGender", null);
		mwAgeRange = prefs.getString("MWAgeRange", null);
	}

	/**
	 * Once the params are ready, builds and starts everything; a call for the listener timeout
	 * before that does nothing. Posted, so that the host's settings made right after its
	 * construction (setUnity) are in place.
	 */
	@Override
	public void paramsChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// started keeps a second call from starting twice, whether it comes from the
				// timeout, the read or a direct call. params is set whenever ready is.
				if (adParams.ready && !started) {
					started = true;
					start();
				}
			}
		});
	}

	private void start() {
		// deadmanTime stays at 10000 unless the params give "deadman".
		deadmanTime = adParams.getInt("deadman", deadmanTime);
		unityDisplayTimeout = adParams.getInt("unitydisplaytimeout", 0);
		MWAdTrackMoPub.TrackMoPub = adParams.getBool("trackmopub", false);

		createSources(adParams.params.optJSONArray("sources"));
		createTiers(adParams.params.optJSONArray("tiers"));

		for (MWAdNetAdapter a : sourcesByName.values()) {
			// Only sources used by some tier start their net.
			if (a.tiers != null && a.tiers.size() > 0) {
				try {
					// If startNet throws, enabled keeps its earlier value.
					a.enabled = a.startNet();
				} catch (Throwable t) {
					logCriticalError("startNet failed for source: " + a.sourceName, t);
				}
				log("source " + a.sourceName + " enabled=" + a.enabled);
			}
		}

		// Posted, so that what the nets' starts posted (e.g. an SDK's init callback) runs first.
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (MWAdNetTier t : tiers) {
					if (t.rewarded) {
						t.startRequests();
					}
				}
				startInterstitials(0);
			}
		});
	}

	/**
	 * Each source names its adapter class by net, e.g. "Chartboost" for MWChartboostAdapter.
	 * Unusable sources are left out.
	 */
	private void createSources(JSONArray sources) {
		for (int i = 0; sources != null && i < sources.length(); i++) {
			JSONObject jo = sources.optJSONObject(i);
			String net = (jo == null) ? null : jo.optString("net", null);
			if (net == null) {
				logConfigError("Source " + i + " has no net");
				continue;
			}
			try {
				// The adapter class needs a no-argument constructor that newInstance can call.
				MWAdNetAdapter a = (MWAdNetAdapter) Class.forName("com.cyreno.advertising.MW" + net + "Adapter").newInstance();
				a.init(this, getActivity(), jo, testListener != null);
				if (a.unusable) {
					log("source not used: " + a.sourceName);
				} else if (sourcesByName.containsKey(a.sourceName)) {
					logConfigError("duplicate Source name: " + a.sourceName);
				} else {
					sourcesByName.put(a.sourceName, a);
				}
			} catch (Throwable t) {
				logConfigError("cannot create adapter for net " + net + ": " + t);
			}
		}
	}

	private void createTiers(JSONArray docs) {
		for (int i = 0; docs != null && i < docs.length(); i++) {
			try {
				MWAdNetTier t = new MWAdNetTier(this, docs.getJSONObject(i));
				if (t.unusable) {
					log("tier not used: " + t.name);
					// An unusable tier is removed from every adapter, so none keeps it.
					for (MWAdNetAdapter a : sourcesByName.values()) {
						a.removeTier(t);
					}
				} else {
					tiers.add(t);
				}
			} catch (Throwable t) {
				logConfigError("Tier " + i + ": " + t.getMessage());
			}
		}
		// Collections.sort is stable, so tiers with equal priority keep their order from the
		// params.
		Collections.sort(tiers, new Comparator<MWAdNetTier>() {
			@Override
			public int compare(MWAdNetTier a, MWAdNetTier b) {
				return a.priority - b.priority;
			}
		});
	}

	private boolean isInterstitial(MWAdNetTier t) {
		// A tier is an interstitial tier when it is none of the other kinds.
		return !t.rewarded && !t.banners && !t.nativeAds && !t.bidder;
	}

	private boolean hasReadyAd(MWAdNetTier t) {
		return t.currentAdapter != null && t.currentAdapter.isAdReady();
	}

	/**
	 * Starts requests in the first interstitial tier, from index from in priority order, that
	 * takes them.
	 */
	private void startInterstitials(int from) {
		for (int i = from; i < tiers.size(); i++) {
			MWAdNetTier t = tiers.get(i);
			// A tier whose startRequests returns false is passed over for the next one.
			if (isInterstitial(t) && t.startRequests()) {
				return;
			}
		}
		log("no interstitial tier is requesting");
	}

	protected void tierFinished(MWAdNetTier t) {
		log("tierFinished " + t.name);
		if (isInterstitial(t)) {
			// When an interstitial tier finishes, the tiers after it take over.
			startInterstitials(tiers.indexOf(t) + 1);
		}
	}

	protected void requestSuccess(MWAdNetAdapter a) {
		if (a.activeTier != null) {
			a.activeTier.requestSuccess(a);
		}
		if (testListener != null) {
			testListener.requestSuccessfull(a.sourceName);
		}
	}

	protected void requestError(MWAdNetAdapter a) {
		if (a.activeTier != null) {
			a.activeTier.requestError(a);
		}
		if (testListener != null) {
			testListener.requestFailed(a.sourceName, a.requestErrorMsg);
		}
	}

	protected void adExpired(MWAdNetAdapter a) {
		log("adExpired source=" + a.sourceName);
	}

	protected void takeSourceOutOfService(MWAdNetAdapter a) {
		log("takeSourceOutOfService " + a.sourceName);
		for (MWAdNetTier t : tiers) {
			t.clearAdapterState(a);
			t.removeAdapter(a);
		}
	}

	///////////////////////////////////////////////////////////////////
	// Display

	/**
	 * Among the interstitial tiers holding a ready ad the highest price wins, the lower priority
	 * number on a tie; with none, the host's next internal ad is shown.
	 */
	public boolean displayAd() {
		if (isAdDisplaying()) {
			return false;
		}
		MWAdNetTier best = null;
		for (MWAdNetTier t : tiers) {
			if (isInterstitial(t) && hasReadyAd(t) && (best == null || t.getAdPrice() > best.getAdPrice())) {
				best = t;
			}
		}
		// If the winner fails to display, the internal ad is tried instead.
		if (best != null && best.display()) {
			adShown();
			return true;
		}
		return displayInternalAd();
	}

	public boolean displayRewardedAd() {
		if (isAdDisplaying()) {
			return false;
		}
		for (MWAdNetTier t : tiers) {
			if (t.rewarded && t.displayRewardedAd()) {
				adShown();
				return true;
			}
		}
		return false;
	}

	public boolean isRewardedAdAvailable() {
		for (MWAdNetTier t : tiers) {
			if (t.rewarded && t.isRewardedAdAvailable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With no interstitial ready or on its way (every tier finished, or held off by its minimum
	 * ad time), the tiers are asked again from the first.
	 */
	public boolean isTimeForAd() {
		if (isAdDisplaying()) {
			return false;
		}
		boolean requesting = false;
		for (MWAdNetTier t : tiers) {
			if (isInterstitial(t)) {
				if (hasReadyAd(t)) {
					return true;
				}
				requesting |= t.requestInProgress;
			}
		}
		if (!requesting) {
			startInterstitials(0);
		}
		// With internal ads configured this is true even when no net has an ad ready.
		return mwActivity.getMaxInternalAds() > 0;
	}

	/**
	 * An ad is on screen while a display is on and the host's window has lost the focus to it.
	 */
	public boolean isAdDisplaying() {
		// adShowing alone would stay set if no dismiss came. Once the host has the focus again,
		// this turns false and displays are allowed.
		return adShowing && !getActivity().hasWindowFocus();
	}

	private void adShown() {
		adShowing = true;
		if (!mwActivity.isSoundOn()) {
			setMute(true);
		}
		mwActivity.adWasDisplayed();
	}

	private void setMute(boolean m) {
		// muted tracks only this controller's own mute, so an unmute only undoes a mute made here.
		// With no audio manager, nothing changes.
		if (audioManager != null && muted != m) {
			muted = m;
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, m ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
		}
	}

	/**
	 * Logs the display and, once the adapter's own dismiss handling is done, has the tier that
	 * showed request again.
	 */
	protected void adDismissed(MWAdNetAdapter a, boolean internal) {
		log("adDismissed " + (internal ? "internal" : a.sourceName));
		adShowing = false;
		setMute(false);
		if (!internal) {
			adDisplayEvent(a);
			final MWAdNetTier t = a.activeTier;
			if (t != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A rewarded tier restarts itself. Interstitials restart from the tier
						// that showed, not from the first tier.
						if (t.rewarded) {
							t.startRequests();
						} else {
							startInterstitials(tiers.indexOf(t));
						}
					}
				});
			}
		}
		mwActivity.adDismissed();
	}

	protected void adRewarded(MWAdNetAdapter a) {
		log("adRewarded " + a.sourceName);
		mwActivity.adRewarded();
	}

	protected void reportClick(MWAdNetAdapter a) {
		mwActivity.adClick(a.netName, a.rewarded ? "rewarded" : "interstitial", null);
	}

	public View getBanner(Activity act) {
		MWAdNetTier t = firstTier(true);
		return (t == null) ? null : t.getBanner(act);
	}

	public void clearBanner() {
		MWAdNetTier t = firstTier(true);
		if (t != null) {
			t.clearBanner();
		}
	}

	public boolean getNative(Activity act, ACNativeAdRequest request) {
		MWAdNetTier t = firstTier(false);
		return (t != null) && t.getNative(act, request);
	}

	/**
	 * Returns the first such tier in priority order.
	 */
	private MWAdNetTier firstTier(boolean banner) {
		for (MWAdNetTier t : tiers) {
			if (banner ? t.banners : t.nativeAds) {
				return t;
			}
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////
	// Internal ads, info = creative, click url, alternate click url, Kochava url

	private boolean displayInternalAd() {
		int max = mwActivity.getMaxInternalAds();
		if (max <= 0) {
			return false;
		}
		// Cycles through the internal ads: with max 3, the indexes go 0, 1, 2, 0. The index
		// advances even when the info is rejected.
		ArrayList<String> info = mwActivity.getInternalAdInfo(nextInternalAd++ % max);
		if (info == null || info.size() < 2) {
			return false;
		}
		Intent i = new Intent(getActivity(), MWInternalAdActivity.class);
		i.putExtra("creative", info.get(0));
		i.putExtra("clickurl", info.get(1));
		// Without an alternate url, the click url is used again.
		i.putExtra("altclickurl", info.size() > 2 ? info.get(2) : info.get(1));
		if (info.size() > 3) {
			i.putExtra("kochavaurl", info.get(3));
		}
		i.putExtra("advertisingid", deviceAdvertisingID);
		getActivity().startActivity(i);
		// Kept so internalAdClicked can report it.
		internalClickURL = info.get(1);
		storeLastAdNet("Internal");
		adShown();
		return true;
	}

	public static void internalAdClicked() {
		if (current != null) {
			current.mwActivity.adClick("Internal", "interstitial", current.internalClickURL);
		}
	}

	/**
	 * Ends an internal ad, or the survey, which may have saved the gender or age range.
	 */
	public static void internalDismissed() {
		if (current != null) {
			current.readDemographics();
			// The survey never sets adShowing, so closing it only rereads the demographics.
			if (current.adShowing) {
				current.adDismissed(null, true);
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	// Events

	/**
	 * Sends the data of one display (net, source, ad id, times in ms, click, and what the adapter
	 * adds) to the host's MWAdEvents.
	 */
	protected void adDisplayEvent(MWAdNetAdapter a) {
		HashMap<String, Object> e = new HashMap<String, Object>();
		e.put("net", a.netName);
		e.put("source", a.sourceName);
		if (a.adID != null) {
			e.put("adid", a.adID);
		}
		e.put("responsetime", a.responseTime);
		// For example, a display at 1000 ms dismissed at 4500 ms gives 3500.
		e.put("displaytime", a.dismissTime - a.displayTime);
		e.put("clicked", a.clicked ? "Y" : "N");
		a.addInfoToEvent(e);
		if (adEvents != null) {
			adEvents.logAdData(e);
		}
	}

	protected void logEvent(String name, HashMap params) {
		if (adEvents != null) {
			adEvents.logAdEvent(name, params);
		}
	}

	protected void logConfigError(String msg) {
		Log.e("MWAdNetController", "config error: " + msg);
	}

	protected void logCriticalError(String msg, Throwable t) {
		Log.e("MWAdNetController", "critical error: " + msg, t);
	}

	protected void storeLastAdNet(String net) {
		// The newest is at index 0, and at most three are kept: adding D to [A, B, C] gives [D, A,
		// B].
		lastAdNets.add(0, net);
		if (lastAdNets.size() > 3) {
			lastAdNets.remove(3);
		}
	}

	/**
	 * The last three nets shown, newest first, e.g. "MoPub,Chartboost".
	 */
	public String getLastAdNets() {
		return android.text.TextUtils.join(",", lastAdNets);
	}

	///////////////////////////////////////////////////////////////////
	// What the adapters and tiers ask

	/**
	 * Answers, for the whole session, whether today differs from the day stored in the "MWAds2"
	 * preferences, and stores today.
	 */
	protected boolean getNewDay() {
		if (newDay == null) {
			SharedPreferences prefs = getActivity().getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
			// The date is taken in the local time zone, with Locale.US so the digits are ASCII.
			String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
			// The answer is cached in newDay, so every caller in the session gets the same one,
			// even after midnight.
			newDay = !today.equals(prefs.getString("MWDay", null));
			if (newDay) {
				// commit writes synchronously.
				prefs.edit().putString("MWDay", today).commit();
			}
		}
		return newDay;
	}

	protected boolean isNetDisabled(String netName) {
		ArrayList<String> disabled = adParams.getArray("disable");
		if (disabled != null) {
			for (String s : disabled) {
				// Names are compared without regard to case.
				if (s.equalsIgnoreCase(netName)) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isSourceConfiguredForNetwork(String netName) {
		for (MWAdNetAdapter a : sourcesByName.values()) {
			if (netName.equals(a.netName)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isNetAvail() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Throwable t) {
			// Any failure to ask, including a missing permission, counts as no network.
			return false;
		}
	}

	protected void setNoStartStop() {
		mwActivity.setNoStartStop();
	}

	public Activity getActivity() {
		return mwActivity.getActivity();
	}

	public AdParams2 getAdParams() {
		return adParams;
	}

	public Handler getHandler() {
		return handler;
	}

	protected HashMap<String, MWAdNetAdapter> getSourcesByName() {
		return sourcesByName;
	}

	///////////////////////////////////////////////////////////////////
	// Test tools: one source by name

	public ArrayList<String> getSourceNames() {
		return new ArrayList<String>(sourcesByName.keySet());
	}

	public boolean requestAdFromSource(String name) {
		MWAdNetAdapter a = sourcesByName.get(name);
		// Goes straight to the source with no tier, for testing.
		return (a != null) && a.preRequest(null);
	}

	public boolean displayAdFromSource(String name) {
		MWAdNetAdapter a = sourcesByName.get(name);
		// Bypasses the tiers; the display is only counted when it succeeds.
		if (a == null || isAdDisplaying() || !a.preDisplay(null)) {
			return false;
		}
		adShown();
		return true;
	}
}
