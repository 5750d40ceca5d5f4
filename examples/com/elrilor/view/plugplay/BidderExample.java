package com.elrilor.view.plugplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrilor.view.plugplay.bidder.BidderResponseContainer;
import com.elrilor.view.plugplay.bidder.QueuedBidderManager;
import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.openx.server.LocalAdServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Queues bids from the local ad server stand-in, prints them and the tracking hits the server saw.
 * Runs under Robolectric (for the Android Context): mvn -B -ntp test -Dtest=BidderExample
 */
@RunWith(RobolectricTestRunner.class)
public class BidderExample {

    public static void main(String[] args) {
        JUnitCore.main(BidderExample.class.getName());
    }

    @Test
    public void play() throws Exception {
        LocalAdServer server = new LocalAdServer();
        server.revenue = "175";
        server.html = "<script src=\"mraid.js\"></script><div>Example ad</div>";
        String domain = server.start();
        BFAConfiguration.secureRequestsEnabled = false;

        AdCallParams params = new AdCallParams();
        params.isInterstitial(true);
        params.supportsMRAIDVersion2(true);
        QueuedBidderManager queue = new QueuedBidderManager(RuntimeEnvironment.getApplication(), domain, "540021", params, 3);
        queue.start();
        waitFor(() -> queue.count() == 3);

        for (int i = 0; i < 3; i++) {
            BidderResponseContainer bid = queue.dequeueAd();
            System.out.println("bid: value " + bid.preBidValue + ", MRAID " + bid.isMRAID
                    + ", keywords " + bid.setOpenXKeywords("game:match") + ", cache key " + bid.cacheKey);
            if (i == 0) {
                bid.trackImpressionOnce();
                bid.trackClickOnce();
            }
        }
        // 6 bids (3 dequeued, 3 refilled) give 6 bid outcome calls, plus one impression and one click
        waitFor(() -> queue.count() == 3 && server.hits.size() == 8);

        System.out.println("ACJ requests: " + server.acjRequests.size() + ", first: " + server.acjRequests.get(0));
        for (String hit : server.hits) {
            System.out.println("hit: " + hit);
        }
        queue.destroy();
        server.stop();
    }

    // runs the main looper until the condition holds (at most 10 s)
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
