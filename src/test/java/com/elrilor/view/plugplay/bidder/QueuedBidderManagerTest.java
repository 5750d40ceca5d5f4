/*
 * Tests QueuedBidderManager against a LocalAdServer that records each ad request and transaction.
 * The queue fills to its length with one request per ad, hands out its newest ad and then refills.
 * Its length is clamped to 1..100, it stops requesting after 15 failures until a user-present
 * broadcast, and it drops expired ads. Fills finish asynchronously, so the tests wait for a count
 * instead of asserting at once. Each test assigns `queue`, which tearDown destroys before it stops
 * the server.
 */
package com.elrilor.view.plugplay.bidder;

import static com.elrilor.view.plugplay.bidder.BidderManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.openx.server.LocalAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QueuedBidderManagerTest {
    private final LocalAdServer server = new LocalAdServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private String domain;
    private QueuedBidderManager queue;

    @Before
    public void setUp() throws Exception {
        // The URL builder picks http or https from this flag (see ParameterBuildersTest), so this
        // keeps requests on plain http.
        BFAConfiguration.secureRequestsEnabled = false;
        // start returns the host that each queue is pointed at.
        domain = server.start();
    }

    @After
    public void tearDown() {
        queue.destroy();
        server.stop();
    }

    @Test
    public void fillsDequeuesNewestRefillsAndDestroys() throws Exception {
        queue = new QueuedBidderManager(app, domain, "540021", new AdCallParams(), 3);
        queue.start();
        // Three ads should take exactly three requests, one per ad.
        waitFor(() -> queue.count() == 3);
        assertEquals(3, server.acjRequests.size());
        // Transactions are recorded in request order, so index 2 is the newest ad, and that is the
        // one dequeued.
        assertEquals(server.transactions.get(2), queue.dequeueAd().cacheKey);
        waitFor(() -> queue.count() == 3);
        // Taking one ad costs exactly one more request: 3 + 1 = 4.
        assertEquals(4, server.acjRequests.size());

        queue.destroy();
        assertEquals(0, queue.count());
        // destroy empties both the queue and the shared CacheService, so the queue's ads do not
        // stay cached.
        assertEquals(0, CacheService.getInstance().count());
    }

    @Test
    public void queueLengthIsClampedTo1And100() throws Exception {
        // A length of 0 is raised to 1, and null AdCallParams are accepted.
        queue = new QueuedBidderManager(app, domain, "540021", null, 0);
        queue.start();
        waitFor(() -> queue.count() == 1);
        queue.destroy();
        queue = new QueuedBidderManager(app, domain, "540021", null, 250);
        queue.start();
        waitFor(() -> queue.count() == 100);
        // The server's list spans the whole test: 1 request from the first queue plus 100 from the
        // second queue gives 101.
        assertEquals(101, server.acjRequests.size());
    }

    @Test
    public void failuresStopRefillingAfter15UntilReset() throws Exception {
        // With a 500 status, every request fails.
        server.status = 500;
        queue = new QueuedBidderManager(app, domain, "540021", null, 1);
        queue.start();
        // the 15th failure has been handled and refreshQueue requested nothing: no request is in flight
        waitFor(() -> ShadowLog.getLogsForTag("QueuedBidderManager").stream()
                .anyMatch(item -> item.msg.equals("Failed more times: returning: 15")));
        // Exactly one request per failure, and no 16th once the 15th failure is logged.
        assertEquals(15, server.acjRequests.size());

        // the unlock resets the count: one new request, which now fills the queue, and no more
        server.status = 200;
        // ACTION_USER_PRESENT is the unlock broadcast that resets the failure count.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(() -> queue.count() == 1);
        assertEquals(16, server.acjRequests.size());
    }

    @Test
    public void expiredAdIsDroppedAndReplaced() throws Exception {
        queue = new QueuedBidderManager(app, domain, "540021", null, 1);
        queue.start();
        waitFor(() -> queue.count() == 1);
        // Moving createdOn back by 3600 * 1000 ms (one hour) makes the cached first ad count as
        // expired.
        CacheService.getInstance().getBidderResponseContainerForKey(server.transactions.get(0)).createdOn -= 3600 * 1000L;
        // The expired ad gives null rather than being served, and its removal starts a refill with
        // transaction 1.
        assertNull(queue.dequeueAd());
        waitFor(() -> queue.count() == 1);
        assertEquals(server.transactions.get(1), queue.dequeueAd().cacheKey);
    }
}
