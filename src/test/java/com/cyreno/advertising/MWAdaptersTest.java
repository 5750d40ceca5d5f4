package com.cyreno.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each interstitial adapter requests, displays and dismisses through its SDK stand-in, the
 * display is logged with its net, and a no-fill reaches the tier. Chartboost, Unity Ads and MediaBrix
 * serve the second of two locations or zones, through the callbacks that the first one receives.
 */
@RunWith(RobolectricTestRunner.class)
public class MWAdaptersTest extends AdTestSupport {
	/**
	 * Both Chartboost locations share these fields and differ only in name and netid.
	 */
	private static final String CB = "'net':'Chartboost','appid':'a','appsignature':'s'";

	/** net, sources, the source under test, whether its SDK reports a no-fill to the tier. */
	private static final String[][] ADAPTERS = {
			{ "Chartboost", "{'name':'cb1','netid':'Default'," + CB + "},{'name':'cb2','netid':'Level'," + CB + "}", "cb2", "y" },
			{ "Unity", "{'name':'u1','net':'Unity','netid':'1234567','zoneid':'z1'},"
					+ "{'name':'u2','net':'Unity','netid':'1234567','zoneid':'z2'}", "u2", "n" },
			{ "MoPub", "{'name':'mopub','net':'MoPub','netid':'000000000000000000000000mopubint'}", "mopub", "y" },
			{ "MWX", "{'name':'mwx','net':'MWX','netid':'00000000-0000-0000-0000-000000000mwx','primaryhost':'h.example'}", "mwx", "y" },
			{ "FAN", "{'name':'fan','net':'FAN','netid':'fan-id'}", "fan", "y" },
			{ "Vungle", "{'name':'vungle','net':'Vungle','netid':'vungle-id'}", "vungle", "n" },
			{ "AerServ", "{'name':'aerserv','net':'AerServ','netid':'aerserv-id'}", "aerserv", "y" },
			{ "Millennial Media", "{'name':'mm','net':'MillennialMedia','netid':'mm-id','zoneid':'mm-zone'}", "mm", "y" },
			{ "MediaBrix", "{'name':'mb1','net':'MediaBrix','netid':'mb-id','zoneid':'Rescue'},"
					+ "{'name':'mb2','net':'MediaBrix','netid':'mb-id','zoneid':'Match'}", "mb2", "y" },
			{ "Conversant", "{'name':'conv','net':'Conversant','netid':'conv-id'}", "conv", "y" },
			{ "Rhythm", "{'name':'rhythm','net':'Rhythm','netid':'rhythm-id'}", "rhythm", "y" },
			{ "TapSense", "{'name':'tap','net':'TapSense','netid':'tap-id'}", "tap", "y" } };

	/**
	 * Every SDK then answers its next request with a no-fill. MoPub takes an enum rather than a
	 * boolean.
	 */
	private static void noFillEverywhere() {
		Chartboost.noFill = UnityAds.noFill = VunglePub.noFill = InterstitialAd.noFill = true;
		AerServInterstitial.noFill = com.millennialmedia.InterstitialAd.noFill = MediabrixAPI.noFill = true;
		GSFullscreenAd.noFill = RhythmOneAd.noFill = TapSenseInterstitial.noFill = true;
		MoPub.noFill = MoPub.NoFill.FAIL;
	}

	@Test
	public void eachAdapterRequestsDisplaysDismissesAndReportsNoFill() throws Exception {
		// A known handler is installed so the check after dismissal can tell whether an adapter
		// replaced it.
		Thread.UncaughtExceptionHandler crashes = (t, e) -> e.printStackTrace();
		Thread.setDefaultUncaughtExceptionHandler(crashes);
		for (String[] a : ADAPTERS) {
			// Each adapter starts from a fresh host, so counts and logged data hold only its own
			// run.
			setUpHost();
			String name = a[2];
			// the first of two locations or zones is used by a rewarded tier, and started first
			String rewarded = a[1].contains("'name':'" + name + "'") && !a[1].startsWith("{'name':'" + name)
					? ",{'name':'r','priority':2,'rewarded':1,'backfill':['" + a[1].substring(9, a[1].indexOf('\'', 9)) + "']}" : "";
			// For Chartboost the rewarded tier is
			// ",{'name':'r','priority':2,'rewarded':1,'backfill':['cb1']}": the name starts at
			// index 9, just after "{'name':'", and ends at the next quote. Single-source adapters
			// get no rewarded tier.
			start("{'sources':[" + a[1] + "],'tiers':[{'name':'t','priority':1,'backfill':['" + name + "']}" + rewarded + "]}", true);
			// a second Unity zone checks its fill after 5 s
			later(5000);
			assertTrue(a[0], host.calls.contains("success " + name));
			assertTrue(a[0], c.isTimeForAd());
			assertTrue(a[0], c.displayAd());
			// the back press is the ad's while it shows, whichever location shows it
			assertEquals(a[0], name.equals("cb2"), ac.onBackPressed());
			// The no-fill is set only after the display, so only the request made on dismissal
			// fails.
			noFillEverywhere();
			later(500);
			assertEquals(a[0], 1, host.count("dismissed"));
			// the crash handlers that MediaBrix's primary saved are still in place
			assertEquals(a[0], crashes, Thread.getDefaultUncaughtExceptionHandler());
			// The first logged data entry is the display event.
			Map<String, Object> shown = host.data.get(0);
			assertEquals(a[0], a[0], shown.get("net"));
			assertEquals(a[0], name, shown.get("source"));
			// No ad is ready after dismissal, whether or not the SDK reported its no-fill.
			assertFalse(a[0], c.isTimeForAd());
			// Unity and Vungle are marked "n": their no-fill never reaches the tier as a failure.
			assertEquals(a[0], a[3].equals("y"), host.calls.contains("failed " + name));
		}
	}

	/** The details of a MoPub marketplace fill reach the price and the display event. */
	@Test
	public void moPubDisplayEventCarriesTheTrackedResponse() throws Exception {
		String unit = "000000000000000000000000mopubint";
		// The price comes from charge_price (1.25), not from bid_price (1.50).
		AdViewController.marketplaceAuction = "ad_domain=shop.example&bidder_name=bidco&bid_price=1.50&charge_price=1.25&creative_id=cr7";
		// With 'trackmopub' set, the marketplace details are kept for the display event.
		start("{'trackmopub':true,'sources':[{'name':'mopub','net':'MoPub','netid':'" + unit + "'}],"
				+ "'tiers':[{'name':'t','priority':1,'backfill':['mopub']}]}", false);
		assertEquals(1.25, source("mopub").getAdPrice(), 0.0);
		assertTrue(c.displayAd());
		// The display event is logged on the main looper, so it runs before the data is read.
		idle();
		Map<String, Object> shown = host.data.get(0);
		assertEquals("shop.example", shown.get("advertiser"));
		assertEquals("bidco", shown.get("bidder"));
		assertEquals("1.50", shown.get("bid"));
		assertEquals("1.25", shown.get("price"));
		assertEquals("html", shown.get("adtype"));
		assertEquals("marketplace", shown.get("networktype"));
	}
}
