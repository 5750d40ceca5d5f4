package com.elrilor.view.plugplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.elrilor.view.plugplay.bidder.BidderResponseContainer;
import com.elrilor.view.plugplay.bidder.QueuedBidderManager;
import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.openx.server.LocalAdServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Queues bids from the local ad server stand-in and prints them; plays the app's part with two of
 * them (keywords on a MoPub banner and interstitial, load, show), then prints the tracking hits
 * the server saw.
 * Runs under Robolectric (for the Android Context): mvn -B -ntp test -Dtest=BidderExample
 */
@RunWith(RobolectricTestRunner.class)
public class BidderExample {

    public static void main(String[] args) {
        // Runs the test through JUnitCore, so it can be started without a build tool's test
        // runner.
        JUnitCore.main(BidderExample.class.getName());
    }

    @Test
    public void play() throws Exception {
        LocalAdServer server = new LocalAdServer();
        server.revenue = "175";
        server.html = "<script src=\"mraid.js\"></script><div>Example ad</div>";
        // The returned domain is what the bidder requests go to.
        String domain = server.start();
        BFAConfiguration.secureRequestsEnabled = false;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCallParams params = new AdCallParams();
        params.isInterstitial(true);
        params.supportsMRAIDVersion2(true);
        // The last argument, 3, is the queue's size; the waits below count on it.
        QueuedBidderManager queue = new QueuedBidderManager(activity, domain, "540021", params, 3);
        queue.start();
        // Waits until all three bids are queued before any is taken.
        waitFor(() -> queue.count() == 3);

        for (int i = 0; i < 3; i++) {
            BidderResponseContainer bid = queue.dequeueAd();
            String keywords = bid.setOpenXKeywords("game:match");
            System.out.println("bid: value " + bid.preBidValue + ", MRAID " + bid.isMRAID
                    + ", keywords " + keywords + ", cache key " + bid.cacheKey);
            if (i == 0) {
                // The app's part: the bid's keywords on a MoPub banner; MoPub loads the OXM custom event.
                MoPubView banner = new MoPubView(activity);
                banner.setAdUnitId("banner");
                banner.setKeywords(keywords);
                banner.loadAd();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("banner rendered: "
                        + shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data.replace("\n", " "));
            } else if (i == 1) {
                MoPubInterstitial interstitial = new MoPubInterstitial(activity, "interstitial");
                interstitial.setKeywords(keywords);
                interstitial.load();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("interstitial ready: " + interstitial.isReady() + ", shown: " + interstitial.show());
            } else {
                // The third bid is tracked directly, without a MoPub ad.
                bid.trackImpressionOnce();
                bid.trackClickOnce();
            }
        }
        // 6 bids (3 dequeued, 3 refilled) give 6 bid outcome calls, plus the interstitial's
        // impression and one impression and one click
        waitFor(() -> queue.count() == 3 && server.hits.size() == 9);

        System.out.println("ACJ requests: " + server.acjRequests.size() + ", first: " + server.acjRequests.get(0));
        for (String hit : server.hits) {
            System.out.println("hit: " + hit);
        }
        queue.destroy();
        server.stop();
    }

    // runs the main looper until the condition holds (at most 10 s)
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 1000 × 10 ms = 10 s. On timeout it returns silently, so the lines after it
        // see the unmet condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
