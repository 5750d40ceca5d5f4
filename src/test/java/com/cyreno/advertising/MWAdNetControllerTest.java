/*
 * Checks how MWAdNetController picks, requests, shows and drops ad sources given JSON params of
 * sources and tiers. Each test sets fill flags on the test SDK classes, calls start, moves the
 * looper with idle or later, and reads the host's recorded lines, the controller's source list and
 * each source's enabled flag. The settings covered include backfill order, weights, price floors,
 * targeting rules, caps, minimum ad time, the dead-man timer, and rewarded and native tiers.
 */
package com.cyreno.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.chartboost.sdk.ChartboostDelegate;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdViewController;
import com.tapsense.android.publisher.TapSenseInterstitial;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MWAdNetControllerTest extends AdTestSupport {
	/**
	 * Source entries in the single-quoted JSON that start converts, reused by several tests.
	 */
	private static final String FAN = "{'name':'fan','net':'FAN','netid':'fan-id'}";
	private static final String TAP = "{'name':'tap','net':'TapSense','netid':'tap-id'}";
	private static final String CONV = "{'name':'conv','net':'Conversant','netid':'conv-id'}";

	@Test
	public void tierFallsBackAlongItsBackfillThenTheNextTierServes() throws Exception {
		// t1 draws fan by weight and then walks its backfill of fan and tap; both fail, so t2's
		// backfill conv serves.
		InterstitialAd.noFill = true;
		TapSenseInterstitial.noFill = true;
		start("{'sources':[" + FAN + "," + TAP + "," + CONV + "],'tiers':["
				+ "{'name':'t1','priority':1,'sources':[{'name':'fan','weight':100}],'backfill':['fan','tap']},"
				+ "{'name':'t2','priority':2,'backfill':['conv']}]}", true);

		// fan is reported failed once, although t1 lists it both by weight and in its backfill.
		assertEquals(Arrays.asList("failed fan", "failed tap", "success conv"), host.calls);
		assertTrue(c.isTimeForAd());
		// Showing conv records displayed, then its data line, then the dismissal, after which conv
		// is asked again and fills.
		assertTrue(c.displayAd());
		idle();
		assertEquals(Arrays.asList("displayed", "data conv", "dismissed", "success conv"), host.calls.subList(3, 7));
		assertEquals("Conversant", host.data.get(0).get("net"));
		// getLastAdNets names Conversant with the count 1 after its first display; the caps test
		// shows the count rising with a second.
		assertEquals("Conversant 1", c.getLastAdNets());
		// the tier that showed has its next ad
		assertTrue(c.isTimeForAd());
	}

	/** A source that dies while its tier walks the backfill leaves it, and the next source is still asked. */
	@Test
	public void backfillGoesOnAfterASourceLeavesMidWalk() throws Exception {
		// FAN never answers and TapSense does not fill; the 1000 ms dead-man timer ends the wait
		// on FAN.
		InterstitialAd.noAnswer = true;
		TapSenseInterstitial.noFill = true;
		start("{'deadman':1000,'sources':[" + FAN + "," + TAP + "," + CONV + "],'tiers':["
				+ "{'name':'t','priority':1,'backfill':['fan','tap','conv']}]}", true);
		later(1000);
		// fan's failure is recorded before the DeadNet event, and the walk then asks tap and conv
		// in backfill order.
		assertEquals(Arrays.asList("failed fan", "event DeadNet {Net=FAN}", "failed tap", "success conv"), host.calls);
	}

	@Test
	public void tierPicksSourcesByWeight() throws Exception {
		start("{'sources':[" + FAN + "," + TAP + "],'tiers':[{'name':'t','priority':1,"
				+ "'sources':[{'name':'fan','weight':30},{'name':'tap','weight':70}]}]}", false);
		// Each source keeps the tiers it belongs to; fan's first is the single tier t.
		MWAdNetTier t = source("fan").tiers.get(0);
		// draws 0-29 pick the first source, 30-99 the second
		int[] draws = { 0, 29, 30, 99 };
		String[] picked = { "fan", "fan", "tap", "tap" };
		for (int i = 0; i < draws.length; i++) {
			final int draw = draws[i];
			// A Random whose nextInt always returns the fixed draw makes the weighted pick
			// predictable, whatever bound is passed.
			t.rand = new Random() {
				@Override
				public int nextInt(int bound) {
					return draw;
				}
			};
			// Clearing the current source makes getBanner pick again on each pass.
			t.currentBannerSource = null;
			t.getBanner(activity);
			assertSame(source(picked[i]), t.currentBannerSource);
		}
	}

	@Test
	public void displayTakesTheHighestPriceThenTheLowerPriority() throws Exception {
		// fan sits in the priority-1 tier but tap has the higher price floor, so the price decides
		// first.
		start("{'sources':[{'name':'fan','net':'FAN','netid':'fan-id','pricefloor':'1.0'},"
				+ "{'name':'tap','net':'TapSense','netid':'tap-id','pricefloor':'2.0'}],'tiers':["
				+ "{'name':'t1','priority':1,'backfill':['fan']},{'name':'t2','priority':2,'backfill':['tap']}]}", false);
		// tap's tier is started and given 500 ms, so both tiers hold an ad before the first
		// display.
		assertTrue(source("tap").tiers.get(0).startRequests());
		later(500);
		assertTrue(c.displayAd());
		idle();
		assertEquals("tap", host.data.get(0).get("source"));

		// With both floors at 2.0 the price no longer decides, and the priority-1 tier's fan is
		// shown.
		source("fan").priceFloor = 2.0;
		assertTrue(c.displayAd());
		idle();
		assertEquals("fan", host.data.get(1).get("source"));
	}

	/** Reward once per completed view, close before completion (played here) and after (the stand-ins). */
	@Test
	public void rewardedAdsRewardOnceWhicheverOfCloseAndCompletionComesFirst() throws Exception {
		// Each source runs with a fresh host, started on one rewarded tier whose backfill is that
		// source's name.
		String[] sources = {
				"{'name':'cb','net':'Chartboost','netid':'Level','appid':'a','appsignature':'s'}",
				"{'name':'mopub','net':'MoPub','netid':'000000000000000000000000mopubrwd'}",
				"{'name':'unity','net':'Unity','netid':'1234567','zoneid':'rewardedVideo'}",
				"{'name':'vungle','net':'Vungle','netid':'vungle-id'}" };
		for (String s : sources) {
			setUpHost();
			start("{'sources':[" + s + "],'tiers':[{'name':'r','priority':1,'rewarded':1,'backfill':['"
					+ s.substring(9, s.indexOf('\'', 9)) + "']}]}", false);
			// A source the controller did not load gives null, and neither adapter branch runs.
			MWAdNetAdapter a = c.getSourceNames().isEmpty() ? null : source(c.getSourceNames().get(0));
			int views = 0;
			// MoPub and Chartboost are called directly with close first and completion second, and
			// one reward is expected for the pair.
			if (a instanceof MWMoPubAdapter) {
				((MWMoPubAdapter) a).onRewardedVideoClosed(a.netID);
				((MWMoPubAdapter) a).onRewardedVideoCompleted(Collections.singleton(a.netID), new MoPubReward());
				views++;
			} else if (a instanceof MWChartboostAdapter) {
				ChartboostDelegate d = (ChartboostDelegate) getField(a, "cbDelegate");
				d.didDismissRewardedVideo(a.netID);
				d.didCompleteRewardedVideo(a.netID, 1);
				views++;
			}
			assertEquals(s, views, host.count("rewarded"));
			// 500 ms lets the tier fetch its next rewarded ad before display.
			later(500);

			assertTrue(s, c.isRewardedAdAvailable());
			assertTrue(s, c.displayRewardedAd());
			later(500);
			// The shown ad adds one dismissal and one reward, so both counts equal the views so
			// far, and a new ad is ready afterwards.
			views++;
			assertEquals(s, views, host.count("dismissed"));
			assertEquals(s, views, host.count("rewarded"));
			assertTrue(s, c.isRewardedAdAvailable());
		}

		// a rewarded tier of weighted sources with no backfill, its source unfilled
		setUpHost();
		// With no backfill, fan's no-fill leaves the rewarded tier nothing to show.
		InterstitialAd.noFill = true;
		start("{'sources':[" + FAN + "],'tiers':[{'name':'r','priority':1,'rewarded':1,'sources':[{'name':'fan','weight':100}]}]}", false);
		assertFalse(c.isRewardedAdAvailable());
		assertFalse(c.displayRewardedAd());
	}

	@Test
	public void sourcesAreUsedOnlyWhereTheirRulesAllow() throws Exception {
		// The stored gender F and age range 35-44 are what the gender and age rules are checked
		// against.
		activity.getSharedPreferences("MWAds", 0).edit().putString("MWGender", "F").putString("MWAgeRange", "35-44").commit();
		// Rule i gives source s<i>; the expected list shows the device reading as a phone in the
		// US with English, on a mobile network.
		String[] rules = { "'ingeo':['US']", "'ingeo':['FR']", "'exgeo':['us']", "'exgeo':['FR']", "'gender':['M']",
				"'gender':['F']", "'agerange':['18-34']", "'agerange':['35-44']", "'language':['fr']",
				"'language':['en']", "'phone':0", "'tablet':0", "'level':9", "'disablesdk':['4.24.0']" };
		StringBuilder json = new StringBuilder("{'disable':['TapSense'],'sources':[" + TAP);
		StringBuilder names = new StringBuilder("'tap'");
		for (int i = 0; i < rules.length; i++) {
			json.append(",{'name':'s" + i + "','net':'FAN','netid':'fan-id'," + rules[i] + "}");
			// s11 is left out of tier t's backfill and appears only in tier geo.
			names.append(i == 11 ? "" : ",'s" + i + "'");
		}
		// Tier geo excludes US, so it is not used on this device; tap is dropped by the disable
		// list of networks.
		json.append(",{'name':'wifi','net':'FAN','netid':'fan-id','wifi':1}],'tiers':[{'name':'geo','priority':2,"
				+ "'exgeo':['US'],'backfill':['s11']},{'name':'t','priority':1,'backfill':[" + names + ",'wifi']}]}");
		start(json.toString(), false);

		// Kept: s0 and s3 by geo, s5 and s7 by the stored profile, s9 by language, s11 as a phone;
		// s2 is dropped, so exgeo matches 'us' against US regardless of case, and s10, s12 and s13
		// are dropped too.
		assertEquals(Arrays.asList("s0", "s3", "s5", "s7", "s9", "s11", "wifi"), c.getSourceNames());
		// s11 is only in a tier not used here, so it is never started
		assertFalse(source("s11").enabled);
		assertTrue(source("s0").enabled);
		// the network is a mobile one, so the wifi-only source does not request
		assertFalse(c.requestAdFromSource("wifi"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aTabletUsesOnlyTabletSources() throws Exception {
		// The xlarge qualifier makes the device a tablet, so the source barred from tablets is
		// dropped and the one barred from phones stays.
		start("{'sources':[{'name':'t0','net':'FAN','netid':'fan-id','tablet':0},"
				+ "{'name':'p0','net':'FAN','netid':'fan-id','phone':0}]}", false);
		assertEquals(Arrays.asList("p0"), c.getSourceNames());
	}

	@Test
	public void capsAttemptsAndMinimumTime() throws Exception {
		// fan may show once per session, tap once per day, and conv has a single attempt; each
		// sits alone in its tier, t1 to t3 by priority.
		String json = "{'sources':[{'name':'fan','net':'FAN','netid':'fan-id','sessioncap':1},"
				+ "{'name':'tap','net':'TapSense','netid':'tap-id','dailycap':1},"
				+ "{'name':'conv','net':'Conversant','netid':'conv-id','attempts':1}],'tiers':["
				+ "{'name':'t1','priority':1,'backfill':['fan']},{'name':'t2','priority':2,'backfill':['tap']},"
				+ "{'name':'t3','priority':3,'minadtime':10,'backfill':['conv']}]}";
		start(json, false);
		// Each display takes the highest-priority tier holding an ad, so the first shows fan and
		// the second tap.
		assertTrue(c.displayAd());
		idle();
		assertFalse("session cap", source("fan").enabled);
		assertTrue(c.displayAd());
		idle();
		assertFalse("daily cap", source("tap").enabled);
		// The daily count is stored per source name as the name plus "ADailyDisplays" in the
		// MWAds2 preferences.
		assertEquals(1, activity.getSharedPreferences("MWAds2", 0).getInt("tapADailyDisplays", 0));

		// conv: shown, then its tier waits out the minimum time (less 2 s) before the next request
		assertTrue(c.displayAd());
		// With minadtime 10 the tier may request 8 s after the display: at 7.5 s it has no ad yet,
		// the call at 8 s starts the request, and by 8.5 s the ad is ready.
		later(7000);
		c.isTimeForAd();
		later(500);
		assertFalse(c.isTimeForAd());
		later(500);
		c.isTimeForAd();
		later(500);
		assertTrue(c.isTimeForAd());
		// one attempt: the first error takes it out
		com.greystripe.sdk.GSFullscreenAd.noFill = true;
		// GSFullscreenAd is the class this Conversant source requests from, so its no-fill is
		// conv's first error.
		assertTrue(c.displayAd());
		later(8500);
		c.isTimeForAd();
		later(500);
		assertFalse(source("conv").enabled);
		// Newest display first: the two Conversant displays are numbered, and TapSense came before
		// them.
		assertEquals("Conversant 2,Conversant 1,TapSense", c.getLastAdNets());

		// the daily cap holds for the rest of the day, and a new day clears it
		setUpHost();
		start(json, false);
		assertFalse(c.getSourceNames().contains("tap"));
		// A stored day other than today resets the daily counts, so tap loads again.
		activity.getSharedPreferences("MWAds2", 0).edit().putString("MWDay", "20000101").commit();
		setUpHost();
		start(json, false);
		assertTrue(c.getSourceNames().contains("tap"));
	}

	@Test
	public void deadManTimerAndLateAnswers() throws Exception {
		// MWX switches to its alternate host once, then the timer takes it out
		MoPub.noFill = MoPub.NoFill.SILENT;
		start("{'deadman':1000,'sources':[{'name':'mwx','net':'MWX','netid':'00000000-0000-0000-0000-000000000mwx',"
				+ "'primaryhost':'one.example','alternatehosts':['two.example']}],'tiers':[{'name':'t','priority':1,"
				+ "'backfill':['mwx']}]}", false);
		// The first timeout moves MWX to its alternate host instead of disabling it; the next
		// request, made by isTimeForAd, goes there, and the second timeout disables it with one
		// DeadNet event.
		later(1000);
		assertTrue(source("mwx").enabled);
		c.isTimeForAd();
		assertTrue(AdViewController.requests.get(AdViewController.requests.size() - 1).startsWith("https://two.example/"));
		later(1000);
		assertFalse(source("mwx").enabled);
		assertEquals(Arrays.asList("event DeadNet {Net=MWX}"), host.calls);

		// an answer after the timer is dropped
		setUpHost();
		InterstitialAd.noAnswer = true;
		// A test controller, so the timeout's failure is recorded as a failed line.
		start("{'deadman':1000,'sources':[" + FAN + "],'tiers':[{'name':'t','priority':1,'backfill':['fan']}]}", true);
		later(1000);
		MWFANAdapter fan = (MWFANAdapter) source("fan");
		// A load and an error arriving after the timer each add no line.
		fan.onAdLoaded(null);
		fan.onError(null, AdError.NO_FILL);
		idle();
		assertEquals(Arrays.asList("failed fan", "event DeadNet {Net=FAN}"), host.calls);
	}

	@Test
	public void nativeTierHandsTheRequestToTheMoPubNativeAdapter() throws Exception {
		start("{'sources':[{'name':'native','net':'MoPubNative','netid':'000000000000000000000000mopubntv'}],"
				+ "'tiers':[{'name':'n','priority':1,'native':1,'sources':[{'name':'native','weight':100}]}]}", false);
		final StringBuilder told = new StringBuilder();
		// Both callbacks append to told, so the order of ready and error calls is checked at the
		// end.
		ACNativeAdRequest req = new ACNativeAdRequest() {
			@Override
			public void nativeAdReady() { told.append("ready "); }
			@Override
			public void nativeAdError() { told.append("error "); }
		};
		assertTrue(c.getNative(activity, req));
		idle();
		assertTrue(req.ready);
		assertNotNull(req.vb);
		assertEquals("MoPub", req.adNetwork);
		View view = new View(activity);
		// prepare binds the ad to the view; once the looper runs, the ad counts as shown and the
		// click is recorded.
		req.nativeAd.prepare(view);
		idle();
		view.performClick();
		assertTrue(req.shown && req.clicked);
		// displayFinished logs the data map with the display time, the click flag and the source.
		req.displayFinished();
		// a duration from the impression, not a clock reading
		long shownFor = (Long) host.data.get(0).get("displaytime");
		assertTrue(shownFor >= 0 && shownFor < 60000);
		assertEquals("Y", host.data.get(0).get("clicked"));
		assertEquals("native", host.data.get(0).get("source"));

		// FAIL makes the next native request fail; the same request object then reports error
		// after its earlier ready.
		MoPub.noFill = MoPub.NoFill.FAIL;
		assertTrue(c.getNative(activity, req));
		idle();
		assertTrue(req.error);
		assertEquals("ready error ", told.toString());
	}
}
