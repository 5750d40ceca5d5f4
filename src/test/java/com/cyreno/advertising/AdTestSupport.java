/*
 * Gives each mediation test a fresh activity and a recording Host, starts an AdControl2 on JSON
 * params, and moves the paused main looper so the test SDK classes can answer. A test calls start
 * after setUpHost has built the activity and host, then reads c and source and checks what the
 * Host recorded. Static fields are reset by assignment or by reflection on private members, both
 * before and after each test, so a noFill or noAnswer set in one test does not carry into the
 * next.
 */
package com.cyreno.advertising;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.aerserv.sdk.AerServInterstitial;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.InterstitialAd;
import com.greystripe.sdk.GSFullscreenAd;
import com.mediabrix.android.api.MediabrixAPI;
import com.mopub.common.MoPub;
import com.mopub.mobileads.AdViewController;
import com.rhythmone.ad.sdk.RhythmOneAd;
import com.tapsense.android.publisher.TapSenseInterstitial;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VunglePub;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * What the mediation tests share: a host that records every callback, a controller started on
 * params given as JSON (single quotes for double), the main looper, and a reset of the static
 * state that the adapters and SDK stand-ins keep for the whole process.
 */
public abstract class AdTestSupport {
	protected Activity activity;
	protected Host host;
	protected AdControl2 ac;
	protected MWAdNetController c;

	@Before
	public void setUpHost() throws Exception {
		// Runs anything still posted on the main looper before the statics are cleared, so a
		// leftover task cannot act on the reset state.
		idle();
		resetStatics();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		host = new Host(activity);
	}

	/** Leaves the stand-ins filling for the next test class. */
	@After
	public void fillAgain() throws Exception {
		resetStatics();
	}

	/** A controller on these params, with the host as test listener when test; its first requests answered. */
	protected MWAdNetController start(String json, boolean test) throws Exception {
		// The host serves as the activity, the event sink and, when test is true, the test
		// listener; the other argument is passed as "none".
		ac = new AdControl2(host, "none", test ? host : null);
		c = ac.getController();
		// Every single quote becomes a double quote, so a value in the test JSON cannot itself
		// contain an apostrophe.
		ac.getAdParams().setParams(new JSONObject(json.replace('\'', '"')));
		// 500 ms covers the first answers; tests that wait on longer timers, such as the dead-man
		// timer, call later again.
		later(500);
		return c;
	}

	protected MWAdNetAdapter source(String name) {
		return c.getSourcesByName().get(name);
	}

	/**
	 * idle runs only tasks already due, while later also moves the looper clock forward, which
	 * delayed work such as timeouts and minimum ad times needs.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Every SDK stand-in filling again, and no adapter or SDK state left from an earlier test. */
	protected static void resetStatics() throws Exception {
		// With both flags false each test SDK class fills; noFill makes it report no fill and
		// noAnswer makes it never answer.
		Chartboost.noFill = Chartboost.noAnswer = false;
		UnityAds.noFill = UnityAds.noAnswer = false;
		VunglePub.noFill = VunglePub.noAnswer = false;
		InterstitialAd.noFill = InterstitialAd.noAnswer = false;
		AerServInterstitial.noFill = AerServInterstitial.noAnswer = false;
		com.millennialmedia.InterstitialAd.noFill = com.millennialmedia.InterstitialAd.noAnswer = false;
		MediabrixAPI.noFill = MediabrixAPI.noAnswer = false;
		GSFullscreenAd.noFill = GSFullscreenAd.noAnswer = false;
		RhythmOneAd.noFill = RhythmOneAd.noAnswer = false;
		TapSenseInterstitial.noFill = TapSenseInterstitial.noAnswer = false;
		// MoPub's setting has more than two states: OFF fills, while SILENT and FAIL are used by
		// the dead-man and native tests.
		MoPub.noFill = MoPub.NoFill.OFF;
		MWAdTrackMoPub.TrackMoPub = false;
		AdViewController.marketplaceAuction = null;
		// These statics are private, so they are reached by reflection; each name must match the
		// field on that class or the reset throws and fails setup.
		setStatic(MWChartboostAdapter.class, "started", false);
		setStatic(MWChartboostAdapter.class, "initialized", false);
		setStatic(MWChartboostAdapter.class, "chartboostAdapters", null);
		setStatic(MWUnityAdapter.class, "started", false);
		setStatic(MWUnityAdapter.class, "fetched", false);
		setStatic(MWUnityAdapter.class, "displaying", false);
		((Map<?, ?>) getStatic(MWUnityAdapter.class, "zones")).clear();
		((Collection<?>) getStatic(UnityAds.class, "taken")).clear();
		MWMediaBrixAdapter.started = false;
		setStatic(MWMediaBrixAdapter.class, "mbAdapters", null);
		setStatic(MWMillennialMediaAdapter.class, "initialized", false);
	}

	/**
	 * getDeclaredField sees only fields declared on that exact class, not inherited ones, so
	 * getField works only for a field declared on the object's runtime class.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Object getStatic(Class<?> c, String name) throws Exception {
		return field(c, name).get(null);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}

	protected static Object getField(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	/** The ad library's host: records each callback as a line in calls. */
	protected static class Host implements MWActivity, MWAdEvents, AdTestListener2 {
		/**
		 * calls keeps every recorded line in arrival order, data keeps each logAdData map for
		 * tests to read, sound is what isSoundOn reports, and internalAd stays null unless a test
		 * sets it.
		 */
		final Activity activity;
		final List<String> calls = new ArrayList<String>();
		final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		boolean sound = true;
		ArrayList<String> internalAd;

		Host(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Counts exact matches, so "rewarded" counts reward callbacks only.
		 */
		int count(String call) {
			return Collections.frequency(calls, call);
		}

		public Activity getActivity() { return activity; }
		public void setNoStartStop() {}
		public boolean isSoundOn() { return sound; }
		public int getInternalAdLayoutId() { return 0; }
		public int getInternalAdLayout() { return 0; }
		public int getInternalAdButton() { return 0; }
		public void internalAdSkipAction(View v) {}
		public void setCrashString(String category, String message) {}
		public void adWasDisplayed() { calls.add("displayed"); }
		public void adDismissed() { calls.add("dismissed"); }
		public void adRewarded() { calls.add("rewarded"); }
		public ArrayList<String> getInternalAdInfo(int num) { return internalAd; }
		/**
		 * One internal ad is offered only when internalAd is set, zero otherwise.
		 */
		public int getMaxInternalAds() { return internalAd == null ? 0 : 1; }
		public void adClick(String net, String type, String url) { calls.add("click " + net); }
		public void logAdEvent(String name, HashMap data) { calls.add("event " + name + " " + data); }
		public void logAdData(Map<String, Object> d) { data.add(d); calls.add("data " + d.get("source")); }
		public void requestSuccessfull(String source) { calls.add("success " + source); }
		public void requestFailed(String source, String error) { calls.add("failed " + source); }
	}
}
