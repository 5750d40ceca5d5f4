/*
 * Runs OXM custom events through MoPub's banner and interstitial flow. A bid cached in
 * CacheService is found through the oxm_cache_key keyword set on the MoPub view and rendered in a
 * WebView. The bid is then removed from the cache, so each bid serves at most once. Callbacks are
 * posted to the main looper, which the tests idle before asserting. AdViewController.requests
 * holds MoPub's own request URLs, and LocalAdServer's hits hold the bid impression URLs. The last
 * test checks that CyrenoInterstitial requests from whichever host it was last given.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elrilor.view.plugplay.bidder.BidderResponseContainer;
import com.elrilor.view.plugplay.bidder.CacheService;
import com.openx.server.LocalAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OXMCustomEventTest {
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private LocalAdServer server;

	@Before
	public void setUp() throws Exception {
		// A created and started Activity serves as the context for MoPub views and interstitials.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new LocalAdServer();
		server.start();
		// requests is static and shared by every test, so it is emptied here to make indexes like
		// get(1) refer to this test's requests.
		AdViewController.requests.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Caches a bid as the bidder does and answers the keywords the app puts on its MoPub view. */
	private String cacheBid(String key, boolean mraid) {
		// The bid's impression URL points at the local server, so a fired impression shows up in
		// server.hits. cacheBid returns what setOpenXKeywords gives, and the tests set that as the
		// MoPub view's keywords.
		BidderResponseContainer bid = new BidderResponseContainer();
		bid.adHTML = "<div>bid " + key + "</div>";
		bid.impressionURL = "http://" + server.domain() + "/ma/1.0/ri?ts=" + key;
		bid.isMRAID = mraid;
		bid.cacheKey = key;
		bid.keywords = "m_ox:175,oxm_cache_key:" + key;
		CacheService.getInstance().setBidderResponseContainer(key, bid);
		return bid.setOpenXKeywords("game:match");
	}

	private String rendered(View view) {
		// Reads the HTML last loaded with loadDataWithBaseURL, so the view must be a WebView.
		return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
	}

	private MoPubView loadBanner(String keywords) {
		MoPubView banner = new MoPubView(activity);
		banner.setAdUnitId("banner");
		banner.setKeywords(keywords);
		banner.setBannerAdListener(new MoPubView.BannerAdListener() {
			public void onBannerLoaded(MoPubView b) { events.add("loaded"); }
			public void onBannerFailed(MoPubView b, MoPubErrorCode e) { events.add("failed " + e); }
			public void onBannerClicked(MoPubView b) { events.add("clicked"); }
			public void onBannerExpanded(MoPubView b) { }
			public void onBannerCollapsed(MoPubView b) { }
		});
		banner.loadAd();
		// Idling the main looper runs the posted load steps, so the listener events exist when
		// loadBanner returns.
		shadowOf(Looper.getMainLooper()).idle();
		return banner;
	}

	@Test
	public void bannerServesTheCachedBidOnce() {
		MoPubView banner = loadBanner(cacheBid("ts1", false));
		assertEquals("[loaded]", events.toString());
		String html = rendered(banner.getChildAt(0));
		assertTrue(html.contains("<div>bid ts1</div>"));
		// The bid's impression URL is embedded in the rendered page as urls[0].
		assertTrue(html.contains("urls[0]= \"http://" + server.domain() + "/ma/1.0/ri?ts=ts1\";"));
		// Request 0 is the ad request and request 1 is MoPub's own impression tracker for the
		// banner unit.
		assertTrue(AdViewController.requests.get(1).endsWith("/m/imp?id=banner"));
		// Serving the bid removed it, so ts1 cannot fill again.
		assertNull(CacheService.getInstance().getBidderResponseContainerForKey("ts1"));

		// MRAID: rendered through MraidBannerHelper, with no native impression.
		events.clear();
		AdViewController.requests.clear();
		banner = loadBanner(cacheBid("ts2", true));
		assertEquals("[loaded]", events.toString());
		assertTrue(rendered(banner.getChildAt(0)).contains("<div>bid ts2</div>"));
		// Only the ad request was made, so the /m/imp tracker seen for ts1 was not sent.
		assertEquals(1, AdViewController.requests.size());

		// No keywords, a key with nothing cached, and a key already consumed: no fill.
		final List<MoPubErrorCode> failures = new ArrayList<MoPubErrorCode>();
		// onBannerLoaded adds null, so an unexpected fill would show as null in the failure list.
		CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
			public void onBannerLoaded(View v) { failures.add(null); }
			public void onBannerFailed(MoPubErrorCode e) { failures.add(e); }
			public void onBannerClicked() { }
		};
		for (String keywords : new String[] { null, "oxm_cache_key:none", "m_ox:175,oxm_cache_key:ts1" }) {
			MoPubView view = new MoPubView(activity);
			view.setKeywords(keywords);
			Map<String, Object> localExtras = new HashMap<String, Object>();
			localExtras.put("view", view);
			// The custom event reads the cache key from the keywords of the MoPubView passed in
			// localExtras under "view".
			new OXMBannerCustomEvent().loadBanner(activity, listener, localExtras, new HashMap<String, String>());
		}
		assertEquals("[NETWORK_NO_FILL, NETWORK_NO_FILL, NETWORK_NO_FILL]", failures.toString());
	}

	@Test
	public void interstitialShowFiresTheImpressionOnce() throws InterruptedException {
		// The same flow is checked for an HTML bid and an MRAID bid, each under its own cache key.
		for (boolean mraid : new boolean[] { false, true }) {
			events.clear();
			String key = mraid ? "tsm" : "tsh";
			MoPubInterstitial interstitial = new MoPubInterstitial(activity, "inter");
			interstitial.setKeywords(cacheBid(key, mraid));
			interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
				public void onInterstitialLoaded(MoPubInterstitial i) { events.add("loaded"); }
				public void onInterstitialFailed(MoPubInterstitial i, MoPubErrorCode e) { events.add("failed " + e); }
				public void onInterstitialShown(MoPubInterstitial i) { events.add("shown"); }
				public void onInterstitialClicked(MoPubInterstitial i) { events.add("clicked"); }
				public void onInterstitialDismissed(MoPubInterstitial i) { events.add("dismissed"); }
				public void readCreativeId(String id) { }
			});
			interstitial.load();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(interstitial.isReady());
			assertTrue(interstitial.show());
			shadowOf(Looper.getMainLooper()).idle();
			// A single idle delivers the load, the show and the dismissal, in that order.
			assertEquals("[loaded, shown, dismissed]", events.toString());
			// A shown interstitial is no longer ready, so a second show returns false.
			assertFalse(interstitial.show());
			String hit = "/ma/1.0/ri?ts=" + key;
			// The impression hit reaches the server off the main thread, so this polls for up to
			// 500 × 10 ms = 5 s.
			for (int i = 0; i < 500 && !server.hits.contains(hit); i++) {
				Thread.sleep(10);
			}
			// Exactly one hit, even after the second show call.
			assertEquals(1, server.hits.stream().filter(hit::equals).count());
		}

		// A key with nothing cached fails the load.
		events.clear();
		MoPubInterstitial interstitial = new MoPubInterstitial(activity, "inter");
		interstitial.setKeywords("oxm_cache_key:none");
		interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
			public void onInterstitialLoaded(MoPubInterstitial i) { events.add("loaded"); }
			public void onInterstitialFailed(MoPubInterstitial i, MoPubErrorCode e) { events.add("failed " + e); }
			public void onInterstitialShown(MoPubInterstitial i) { }
			public void onInterstitialClicked(MoPubInterstitial i) { }
			public void onInterstitialDismissed(MoPubInterstitial i) { }
			public void readCreativeId(String id) { }
		});
		interstitial.load();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[failed NETWORK_NO_FILL]", events.toString());
	}

	@Test
	public void cyrenoInterstitialRequestsFromItsHost() {
		// The third constructor argument is the host that ad requests go to.
		CyrenoInterstitial interstitial = new CyrenoInterstitial(activity, "unit", "ads.one.example");
		interstitial.load();
		// The new host applies from the next load onward.
		interstitial.setHostName("ads.two.example");
		interstitial.load();
		// Requests are https to the host in use at each load: ads.one.example first, then
		// ads.two.example.
		assertTrue(AdViewController.requests.get(0).startsWith("https://ads.one.example/"));
		assertTrue(AdViewController.requests.get(1).startsWith("https://ads.two.example/"));
		shadowOf(Looper.getMainLooper()).idle();
		// The load only completes after the looper is idled, and only then is the interstitial
		// ready.
		assertTrue(interstitial.isReady());
	}
}
