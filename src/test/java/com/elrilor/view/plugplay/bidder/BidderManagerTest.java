/*
 * Tests the bidder layer against a LocalAdServer on a local port. BidderManager and OpenXBidder
 * send an ad call, turn the answer into a BidderResponseContainer or an AdError, and send tracking
 * hits back to the same server. The server records each ad call query, transaction id and tracking
 * path, and its html, revenue, status, body and hold fields shape the answers. Results arrive
 * through callbacks that append to lists, so each test loads, polls with waitFor while running the
 * main looper, and then asserts on those lists and on the server's records.
 */
package com.elrilor.view.plugplay.bidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.errors.ServerRequestFailed;
import com.elrilor.view.plugplay.loading.ChainManager;
import com.elrilor.view.plugplay.loading.CreativeFactory;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.ChainElement;
import com.elrilor.view.plugplay.models.CreativeModel;
import com.elrilor.view.plugplay.models.CreativeProtocol;
import com.elrilor.view.plugplay.models.HTMLCreative;
import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.networking.tracking.TrackingManager;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.helpers.Utils;
import com.openx.server.LocalAdServer;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BidderManagerTest {
    /**
     * A fresh server for each test instance; setUp starts it and tearDown stops it.
     */
    private final LocalAdServer server = new LocalAdServer();
    private final List<BidderResponseContainer> bids = new ArrayList<>();
    private final List<AdError> errors = new ArrayList<>();
    /**
     * Every delivered bid and every failure is appended in order; tests assert counts on these
     * lists, including zero.
     */
    private final BidderManager manager = new BidderManager(new BidReceivedHandler() {
        @Override
        public void receiveBid(BidderResponseContainer bid) {
            bids.add(bid);
        }

        @Override
        public void bidFail(AdError error) {
            errors.add(error);
        }
    });
    /**
     * The host and port answered by server.start, used as the delivery domain.
     */
    private String domain;

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Callbacks posted to the main looper run only when it is idled under Robolectric, so each
        // round idles it before testing the condition. The 10 s deadline uses the wall clock
        // because server answers do not depend on looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Secure requests are turned off so that calls go over plain http to the local server, as
        // the expected http URLs show.
        BFAConfiguration.init(RuntimeEnvironment.getApplication(), null);
        BFAConfiguration.secureRequestsEnabled = false;
        domain = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bidIsDeliveredCachedAndTracked() throws Exception {
        server.html = "<script src=\"mraid.js\"></script><div>ad</div>";
        AdCallParams params = new AdCallParams();
        params.isInterstitial(true);
        params.supportsMRAIDVersion2(true);
        manager.load(domain, "540021", 0, params);
        waitFor(() -> bids.size() == 1);

        // The first ad call's query, decoded, begins with the platform, the SDK version and af. It
        // also carries the ad unit, the app bundle, and an openrtb impression marked as
        // interstitial with the banner api that the MRAID param set.
        String query = URLDecoder.decode(server.acjRequests.get(0), "UTF-8");
        assertTrue(query, query.startsWith("sp=Android&sv=" + BFAConfiguration.SDK_VERSION + "&af=3,5&"));
        assertTrue(query, query.contains("tp.mb.source=mopub") && query.contains("tp.mb.auid=540021")
                && query.contains("app.bundle=com.cyreno.MatchAndRescue")
                && query.contains("openrtb={\"imp\":[{\"instl\":1,\"banner\":{\"api\":[5]}}]"));

        // The transaction id the server issued for this call; it reappears in the impression and
        // click URLs, in the cache key keyword and in every tracking hit.
        String ts = server.transactions.get(0);
        BidderResponseContainer bid = bids.get(0);
        // The delivered HTML is the server's markup with a head section placed before it, and the
        // mraid.js script makes the bid MRAID.
        assertTrue(bid.adHTML.startsWith("<head>") && bid.adHTML.endsWith(server.html));
        assertTrue(bid.isMRAID);
        // The server's bid of 150 reaches preBidValue, the m_ox keyword and the bp parameter of
        // the outcome hit.
        assertEquals(150, bid.preBidValue);
        assertEquals("http://" + domain + "/ma/1.0/ri?ts=" + ts, bid.impressionURL);
        assertEquals("http://" + domain + "/ma/1.0/rc?ts=" + ts, bid.clickURL);
        assertEquals("m_ox:150,oxm_cache_key:" + ts, bid.keywords);

        // the MoPub side: keywords joined to the view's, the cache key read back, keywords removed
        String viewKeywords = bid.setOpenXKeywords("age:30");
        assertEquals("age:30," + bid.keywords, viewKeywords);
        assertEquals(bid.keywords, bid.setOpenXKeywords(null));
        assertEquals(ts, Utils.extractCacheKeyFromKeywords(viewKeywords));
        assertEquals("age:30", bid.removeOpenXKeywords(viewKeywords));
        // The cache answers the container once for its key, and the second lookup finds nothing.
        assertSame(bid, CacheService.getInstance().getBidderResponseContainerForKey(ts));
        assertNull(CacheService.getInstance().getBidderResponseContainerForKey(ts));

        // Each trackOnce method is called twice but sends one hit. /end is sent after them and
        // awaited, so four hits means the outcome hit, one impression, one click and /end.
        bid.trackImpressionOnce();
        bid.trackImpressionOnce();
        bid.trackClickOnce();
        bid.trackClickOnce();
        Utils.sendTrackingEvents("http://" + domain + "/end");
        waitFor(() -> server.hits.contains("/end"));
        assertEquals(4, server.hits.size());
        // The outcome hit marks this load as br=p with bp=150; br=0 and br=t appear in the no-fill
        // and late-bid tests.
        assertTrue(server.hits.get(0), server.hits.get(0).startsWith("/ma/1.0/bo?ts=" + ts + "&br=p&bp=150&bd="));
        assertEquals("/ma/1.0/ri?ts=" + ts, server.hits.get(1));
        assertEquals("/ma/1.0/rc?ts=" + ts, server.hits.get(2));
    }

    @Test
    public void noFillIsTrackedAsZero() throws Exception {
        // Each case gives revenue, html and the expected bp: an empty revenue is tracked as 0, -1
        // is kept as is, and a 150 bid without html is still a no fill with bp=150.
        String[][] cases = {{"", "<div>ad</div>", "0"}, {"-1", "<div>ad</div>", "-1"}, {"150", null, "150"}};
        for (int i = 0; i < cases.length; i++) {
            server.revenue = cases[i][0];
            server.html = cases[i][1];
            manager.load(domain, "540021", 0, null);
            // A final copy of the count, since the lambda cannot capture the changing loop index.
            final int hitCount = i + 1;
            waitFor(() -> server.hits.size() == hitCount);
            assertTrue(server.hits.get(i), server.hits.get(i).startsWith(
                    "/ma/1.0/bo?ts=" + server.transactions.get(i) + "&br=0&bp=" + cases[i][2] + "&"));
        }
        // A no fill is only tracked: neither a bid nor a failure reaches the handler.
        assertEquals(0, bids.size() + errors.size());
    }

    @Test
    public void serverAndParseErrorsReachBidFail() throws Exception {
        // A 404 becomes the ad unit mapping message naming the domain, the bundle and the ad unit;
        // a 503 becomes an internal server error.
        server.status = 404;
        manager.load(domain, "540021", 0, null);
        waitFor(() -> errors.size() == 1);
        assertEquals(String.format("Ad unit mapping failed. Please make sure your delivery domain (%s), Bundle ID (%s) and third party ad unit (%s) are correct",
                domain, "com.cyreno.MatchAndRescue", "540021"), errors.get(0).getMessage());

        server.status = 503;
        manager.load(domain, "540021", 0, null);
        waitFor(() -> errors.size() == 2);
        assertEquals("OpenX Internal Server Error", errors.get(1).getMessage());

        server.status = 200;
        // With status 200, a body missing the ads dict, one missing the chain, and one whose
        // record template lacks {txn_state} each give their own bad-response message.
        String[][] cases = {
                {"{}", "Bad server response - [Unable to fetch ads from JSON dict!]"},
                {"{\"ads\":{\"record_tmpl\":\"{medium}{rtype}{txn_state}\",\"adunits\":[{\"auid\":\"1\"}]}}",
                        "Bad server response - [Unable to fetch chain from JSON dict!]"},
                {"{\"ads\":{\"record_tmpl\":\"{medium}{rtype}\",\"adunits\":[]}}",
                        "Bad server response - [Invalid record_tmpl; missing {txn_state}]"}};
        for (int i = 0; i < cases.length; i++) {
            server.body = cases[i][0];
            manager.load(domain, "540021", 0, null);
            // Two errors came before the loop, so case i is the error at index i + 2.
            final int errorCount = i + 3;
            waitFor(() -> errors.size() == errorCount);
            assertEquals(cases[i][1], errors.get(i + 2).getMessage());
        }
        // Failed calls deliver no bid and send no tracking hit.
        assertEquals(0, bids.size() + server.hits.size());
    }

    @Test
    public void lateBidIsTrackedAsTimeoutAndNotDelivered() throws Exception {
        // The latch holds the server's answer. Waiting for the ad call to arrive before idling one
        // second of looper time makes the timer fire while the answer is held, so the load fails
        // with ServerRequestFailed.
        server.hold = new CountDownLatch(1);
        manager.load(domain, "540021", 1, null);
        waitFor(() -> server.acjRequests.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ServerRequestFailed);

        // Released after the timeout, the late answer is only tracked, with br=t, bp=150 and
        // bt=1000, and no bid is delivered.
        server.hold.countDown();
        waitFor(() -> server.hits.size() == 1);
        assertTrue(server.hits.get(0), server.hits.get(0).startsWith("/ma/1.0/bo?ts=" + server.transactions.get(0) + "&br=t&bp=150&"));
        assertTrue(server.hits.get(0), server.hits.get(0).endsWith("&bt=1000"));
        assertEquals(0, bids.size());
    }

    @Test
    public void timerOfAnEarlierBidDoesNotTimeOutTheNextLoad() throws Exception {
        List<String> outcomes = new ArrayList<>();
        // OpenXBidder is driven directly so that its outcomes can be seen without BidderManager;
        // every outcome, success or failure, is appended.
        OpenXBidder bidder = new OpenXBidder(null, new BidderResponseHandler() {
            @Override
            public void onSuccessfulBidResponse(BidderResponse bidderResponse) {
                outcomes.add("bid");
            }

            @Override
            public void onFailedBidResponse(String info) {
                outcomes.add(info);
            }

            @Override
            public void onFailedRequestWithTimeout(String s) {
                outcomes.add(s);
            }
        });
        // The first load completes as a bid. The second is then held while one second of looper
        // time passes, and both outcomes are still bids, so no timer left over from the first load
        // fails the second.
        bidder.load(domain, "540021", 1000, null);
        waitFor(() -> outcomes.size() == 1);
        server.hold = new CountDownLatch(1);
        bidder.load(domain, "540021", 0, null);
        waitFor(() -> server.acjRequests.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.hold.countDown();
        waitFor(() -> outcomes.size() == 2);
        assertEquals(Arrays.asList("bid", "bid"), outcomes);
    }

    /** Attempts the element; answers the creative count of each success callback, -1 for a failure. */
    private static List<Integer> attempt(ChainElement element) throws AdError {
        // The factory's callbacks are collected into a list that is returned right after the
        // attempt, so the list shows every callback made during that call and how often it came.
        List<Integer> calls = new ArrayList<>();
        new CreativeFactory(new ChainManager.CallBacksInterface() {
            @Override
            public void successCallback(ArrayList<CreativeProtocol> creatives) {
                calls.add(creatives.size());
            }

            @Override
            public void failureCallback(AdError err) {
                calls.add(-1);
            }
        }).attemptCreativesFromChainElement(element);
        return calls;
    }

    @Test
    public void htmlElementIsReportedOnceWithItsCreative() throws Exception {
        // An HTML element with its markup gives one success callback carrying one creative.
        ChainElement element = new ChainElement(AdConfiguration.AdUnitIdentifierType.HTML, AdConfiguration.LoadType.ViewType);
        element.data.put("html", "<div>ad</div>");
        assertEquals(Arrays.asList(1), attempt(element));
    }

    @Test
    public void sizeThatIsNotAnIntegerReachesTheFailureCallback() throws Exception {
        // A width of 320px cannot be read as an integer, and the attempt reports this through one
        // failure callback instead of throwing.
        ChainElement element = new ChainElement(AdConfiguration.AdUnitIdentifierType.AUID, AdConfiguration.LoadType.ViewType);
        element.data.put("name", "HTML");
        element.data.put("width", "320px");
        assertEquals(Arrays.asList(-1), attempt(element));
    }

    @Test
    public void htmlCreativesCompareBothWays() throws Exception {
        // Two creatives built alike: each compares equal to itself, the two differ, and swapping
        // the order flips the sign.
        HTMLCreative a = new HTMLCreative(new CreativeModel(TrackingManager.getInstance()), AdConfiguration.LoadType.ViewType);
        HTMLCreative b = new HTMLCreative(new CreativeModel(TrackingManager.getInstance()), AdConfiguration.LoadType.ViewType);
        assertEquals(0, a.compareTo(a));
        assertTrue(a.compareTo(b) != 0);
        assertEquals(-a.compareTo(b), b.compareTo(a));
    }
}
