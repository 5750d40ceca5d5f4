/*
 * Drives UnityAdControl as a game would, on the adparams.json asset and a plain Robolectric host
 * activity, and records every listener callback as a line in Game.calls. Each test builds a
 * control and waits in open for the single adParamsReady that follows the threaded params read. It
 * then lets the first ad requests be answered before asserting on displays, banners, timeouts and
 * the lines heard. AdTestSupport.resetStatics runs around every test because the no-fill flags
 * that some tests set are static.
 */
package com.cyreno.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServInterstitial;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.InterstitialAd;
import com.greystripe.sdk.GSFullscreenAd;
import com.mediabrix.android.api.MediabrixAPI;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;
import com.rhythmone.ad.sdk.RhythmOneAd;
import com.tapsense.android.publisher.TapSenseInterstitial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The game's side: UnityAdControl on the shipped ad params (adparams.json) and the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdControlTest {
	/**
	 * The controller that built the host activity; the timeout test uses it to give the activity's
	 * window focus.
	 */
	private ActivityController<Activity> host;
	private Activity activity;
	private Game game;

	/** The game's listener: each callback as a line. */
	static class Game implements UnityAdControlListener {
		/**
		 * Callbacks in arrival order; tests clear the list before a step so they assert only on
		 * what that step caused.
		 */
		final List<String> calls = new ArrayList<String>();

		/**
		 * How many times a given line was heard, used to prove that callbacks such as ready or
		 * dismissed came exactly once.
		 */
		int count(String call) { return Collections.frequency(calls, call); }
		public void adParamsReady() { calls.add("ready"); }
		public void adRewarded() { calls.add("rewarded"); }
		public void adCrashData(String category, String msg) { calls.add("crash " + category + " " + msg); }
		public void logAdData(String eventData) { calls.add("data " + eventData); }
		public void requestError() { calls.add("requestError"); }
		public void requestSuccess() { calls.add("requestSuccess"); }
		public void adDisplayTimeout() { calls.add("timeout"); }
		public void adDismissed() { calls.add("dismissed"); }
	}

	@Before
	public void setUp() throws Exception {
		AdTestSupport.resetStatics();
		host = Robolectric.buildActivity(Activity.class).setup();
		activity = host.get();
		game = new Game();
	}

	@After
	public void fillAgain() throws Exception {
		AdTestSupport.resetStatics();
	}

	/** Waits for adParamsReady (the params are read on a thread), then lets the first requests be answered. */
	private UnityAdControl open(UnityAdControl uac, Game g) throws Exception {
		// Polls up to 500 times, 10 ms apart, running the main looper each round so that a ready
		// posted from the params thread gets delivered; this allows about 5 s of real time at
		// most.
		for (int i = 0; i < 500 && !g.calls.contains("ready"); i++) {
			AdTestSupport.idle();
			Thread.sleep(10);
		}
		// Exactly one ready is required, so a repeated callback fails here.
		assertEquals(1, g.count("ready"));
		// Half a second of looper time lets the first requests of each source be answered before
		// the test asserts on fills.
		AdTestSupport.later(500);
		return uac;
	}

	@Test
	public void setupReportsReadyOnceAndReadsTheParams() throws Exception {
		UnityAdControl uac = open(new UnityAdControl(activity, game, "adparams.json", true), game);
		// The shipped params hold deadman as 10000; the int and string getters read the same
		// value, and absent keys fall back to the given default.
		assertEquals(10000, uac.getAdparamInt("deadman", 0));
		assertEquals(7, uac.getAdparamInt("missing", 7));
		assertEquals("10000", uac.getAdparamString("deadman", ""));
		assertEquals("none", uac.getAdparamString("missing", "none"));
		assertTrue(uac.getAdparamBool("trackmopub", false));
		assertTrue(uac.getAdparamBool("missing", true));
		// An array param comes back as JSON wrapping the list under arraydata, here the empty
		// disable list; the source names use the same shape, with 13 entries.
		assertEquals("{\"arraydata\":[]}", uac.getAdparamArray("disable", "none"));
		assertEquals("none", uac.getAdparamArray("missing", "none"));
		assertEquals(13, new JSONObject(uac.getSourceNames()).getJSONArray("arraydata").length());
		// test mode: the game hears of each request
		assertTrue(game.calls.contains("requestSuccess"));

		// params read before the listener was added
		Game second = new Game();
		// A second control on the same activity, whose params were already read, still gives its
		// own listener exactly one ready.
		open(new UnityAdControl(activity, second, "adparams.json", false), second);

		// params that cannot be read: the listener hears when its timeout passes
		Game third = new Game();
		// With no readable params file, ready comes only from the listener timeout: nothing after
		// 999 ms of looper time, and exactly one at 1000 ms.
		new UnityAdControl(activity, third, "missing.json", false).setListenerTimeout(1000);
		AdTestSupport.later(999);
		assertEquals(0, third.count("ready"));
		AdTestSupport.later(1);
		assertEquals(1, third.count("ready"));
	}

	/** Unity calls from its own thread: until the UI thread has built the ad control, the getters answer defaults. */
	@Test
	public void gettersAnswerDefaultsBeforeTheControlIsBuilt() throws Exception {
		UnityAdControl[] uac = new UnityAdControl[1];
		// The constructor runs on a separate thread that is joined, but the main looper is never
		// run, so the UI-thread half of setup has not happened when the getters are called. The
		// one-slot array carries the result out of the lambda.
		Thread unity = new Thread(() -> uac[0] = new UnityAdControl(activity, game, "adparams.json", true));
		unity.start();
		unity.join();
		// Before the control exists, the text getters answer empty strings and the per-source
		// request and display calls answer false.
		assertEquals("", uac[0].getGender());
		assertEquals("", uac[0].getAgeRange());
		assertEquals("", uac[0].getSourceNames());
		assertFalse(uac[0].requestAdFromSource("fan"));
		assertFalse(uac[0].displayAdFromSource("fan"));
	}

	@Test
	public void gameShowsInterstitialAndRewardedAdsAndHearsOfThem() throws Exception {
		UnityAdControl uac = open(new UnityAdControl(activity, game, "adparams.json", false), game);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// each request leaves its net as crash data, category first
		assertTrue(game.calls.contains("crash req Unity"));

		// With sound off, a display mutes the music stream until the ad is dismissed, which idling
		// the looper brings about here.
		uac.setSound(false);
		assertTrue(uac.isTimeForAd());
		assertTrue(uac.displayAd());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		game.calls.clear();
		AdTestSupport.idle();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(game.calls.contains("dismissed"));
		// The event data is logged just before the dismissal; the interstitial may come from
		// either of two sources, so either source key is accepted.
		String data = game.calls.get(game.calls.indexOf("dismissed") - 1);
		assertTrue(data, data.startsWith("data {\"eventdata\":[") && (data.contains("{\"key\":\"source\",\"value\":\"chartboost\"}")
				|| data.contains("{\"key\":\"source\",\"value\":\"fan\"}")));
		assertTrue(uac.getLastAdNets(), Arrays.asList("Chartboost", "FAN").contains(uac.getLastAdNets()));
		assertTrue(uac.isTimeForAd());

		// The rewarded display adds a second dismissal and one reward. The last nets then list the
		// rewarded ad's Unity before the interstitial's net, with FAN mapped so that either
		// interstitial source compares equal.
		assertTrue(uac.isRewardedAdAvailable());
		assertTrue(uac.displayRewardedAd());
		AdTestSupport.idle();
		assertEquals(2, game.count("dismissed"));
		assertEquals(1, game.count("rewarded"));
		assertEquals("Unity,Chartboost", uac.getLastAdNets().replace("FAN", "Chartboost"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerIsPlacedAtEachPositionAndSizedByDensity() throws Exception {
		UnityAdControl uac = open(new UnityAdControl(activity, game, "adparams.json", false), game);
		// Gravity of the banner's parent layout for each position 0 to 6, in the order showBanner
		// numbers them; the banner is found afresh each round.
		int[] gravity = { Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
				Gravity.CENTER, Gravity.LEFT | Gravity.BOTTOM, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
				Gravity.RIGHT | Gravity.BOTTOM };
		MoPubView banner = null;
		for (int pos = 0; pos < 7; pos++) {
			uac.showBanner(pos);
			AdTestSupport.idle();
			banner = findBanner(activity.findViewById(android.R.id.content));
			assertEquals(gravity[pos], ((RelativeLayout) banner.getParent()).getGravity());
		}
		// Under xhdpi the density is 2, so a banner of 320 by 50 dp measures 640 by 100 px.
		assertEquals(640, banner.getLayoutParams().width);
		assertEquals(100, banner.getLayoutParams().height);

		game.calls.clear();
		// Clearing removes the banner view and logs exactly one line, a data event that names
		// MoPub as the net.
		uac.clearBanner();
		AdTestSupport.idle();
		assertEquals(null, findBanner(activity.findViewById(android.R.id.content)));
		assertEquals(1, game.calls.size());
		assertTrue(game.calls.get(0).contains("{\"key\":\"net\",\"value\":\"MoPub\"}"));
	}

	private static MoPubView findBanner(android.view.View v) {
		// Depth-first search of the view tree; the first MoPubView found wins, and null comes back
		// when there is none.
		if (v instanceof MoPubView) {
			return (MoPubView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				MoPubView b = findBanner(g.getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** No network ad fills, and the host's internal ad never takes the focus from the game's window. */
	@Test
	public void displayTimeoutWhenNothingShows() throws Exception {
		// These sources report no fill, so the interstitial tier has nothing to show and displayAd
		// opens the internal ad screen instead, as the next assertion checks.
		Chartboost.noFill = InterstitialAd.noFill = AerServInterstitial.noFill = true;
		com.millennialmedia.InterstitialAd.noFill = MediabrixAPI.noFill = GSFullscreenAd.noFill = true;
		RhythmOneAd.noFill = TapSenseInterstitial.noFill = true;
		MoPub.noFill = MoPub.NoFill.FAIL;
		// The anonymous subclass offers exactly one internal ad, with a creative and a click URL,
		// so displayAd has something to fall back on.
		UnityAdControl uac = open(new UnityAdControl(activity, game, "adparams.json", false) {
			@Override
			public int getMaxInternalAds() {
				return 1;
			}

			@Override
			public ArrayList<String> getInternalAdInfo(int num) {
				return new ArrayList<String>(Arrays.asList("AdHouse.png", "https://click.example/house"));
			}
		}, game);
		// The host window holds the focus and the internal ad screen is never built here, so the
		// focus never moves. The display timeout then fires at 4000 ms of looper time, and the
		// game hears only timeout.
		host.windowFocusChanged(true);
		game.calls.clear();
		assertTrue(uac.displayAd());
		assertEquals(MWInternalAdActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		AdTestSupport.later(3999);
		assertFalse(game.calls.contains("timeout"));
		AdTestSupport.later(1);
		assertEquals(Arrays.asList("timeout"), game.calls);

		// A dismissal reported afterwards through the static hook still reaches the game, after
		// the timeout.
		MWAdNetController.internalDismissed();
		assertEquals(Arrays.asList("timeout", "dismissed"), game.calls);
	}
}
