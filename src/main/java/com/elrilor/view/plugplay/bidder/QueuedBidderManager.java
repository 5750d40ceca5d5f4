/*
 * Keeps a queue of ready bid containers filled to a set length by asking a BidderManager for bids
 * and taking results back through the BidReceivedHandler callbacks. refreshQueue requests
 * queueLength minus the queued and in-flight count, receiveBid and bidFail each free an in-flight
 * slot, and dequeueAd hands out the newest container and refills. Containers an hour old are
 * pruned and replaced. Once failures reach the limit, refills stop until start, resetFailure or a
 * user-present broadcast.
 */
package com.elrilor.view.plugplay.bidder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Queued bidder manager
 *
 */
public class QueuedBidderManager implements  BidReceivedHandler, Serializable {

    private  BidderManager bidderManager;

    private  Queue<BidderResponseContainer> adQueue;
    /**
     * Clamped to the range 1 to 100 in initWithBidderManager.
     */
    private  int queueLength;
    private  AdCallParams adCallParams;
    private  String domain;
    private  String adunit;
    private int clientTimeout;
    /**
     * Bids requested but not yet answered; they count toward the fill so refreshQueue does not
     * request too many.
     */
    private int numInProgress;
    private int numFailures;
    private static String TAG = "QueuedBidderManager";
    /**
     * Once numFailures reaches this, refreshQueue requests nothing.
     */
    private static int maxBidFailuresPerAppLaunch = 15;
    private BroadcastReceiver userPresentReceiver;
    /**
     * Marked transient, so it is left out of serialization.
     */
    private transient Context mContext;
    private Intent userPresentCheckService;

    @Override
    public void receiveBid(BidderResponseContainer ad) {
        // A bid arriving when the queue is full is dropped, but it still frees its in-flight slot.
        numInProgress--;

        if (adQueue != null) {
            if (adQueue.size() < queueLength) {
                BFALogger.debug(TAG, "Before add: q size " + adQueue.size());
                adQueue.add(ad);
            }
        }

        pruneQueue();

    }

    @Override
    public void bidFail(AdError error) {
        BFALogger.warn(TAG, "BidFail - " + error.getMessage());
        // The failure frees a slot, so refreshQueue asks for a replacement until the count reaches
        // the limit; the 15th failure stops further requests.
        numFailures++;
        numInProgress--;
        pruneQueue();
        refreshQueue();

    }

    /**
     * Creates a queued bidder manager and, if a context is given, listens for the user unlocking the screen
     * and initialises the SDK (BFAConfiguration) from it.
     * @param context
     * @param domain
     * @param adunit
     * @param adCallParams
     * @param queueLength
     */
    public QueuedBidderManager(Context context, String domain, String adunit, AdCallParams adCallParams, int queueLength) {
        mContext = context;
        // Without a context no receiver is registered and the SDK is not initialised, but the
        // manager is still built.
        if (mContext != null) {
            registerScreenStateBroadcastReceiver();
        }
        this.initWithBidderManager(new BidderManager(this), domain, adunit, adCallParams,queueLength);
        if (mContext != null) {
            BFAConfiguration.init(mContext, bidderManager);
        }
    }

    private void registerScreenStateBroadcastReceiver() {
        userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    resetFailure();
                    refreshQueue();
                }
            }
        };

        // The filter also admits screen-off, but onReceive acts only on user-present, resetting
        // failures and refilling.
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);

        mContext.getApplicationContext().registerReceiver(userPresentReceiver, userPresentFilter);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        try {
            // Any exception is only logged, including when no receiver was registered because
            // there is no context.
            mContext.getApplicationContext().unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            BFALogger.debug(TAG, "Failed to unregister user present broadcast receiver");
        }
    }

    private void initWithBidderManager(BidderManager bidderManager, String domain, String adunit, AdCallParams adCallParams, int queueLength) {
        this.bidderManager = bidderManager;
        this.domain = domain;
        this.adunit = adunit;
        this.clientTimeout = 0;
        this.adCallParams = adCallParams;
        this.queueLength = queueLength;
        this.adQueue = new LinkedList<BidderResponseContainer>();
        this.numInProgress = 0;
        this.numFailures = 0;
        // For example, 0 becomes 1 and 250 becomes 100.
        if (this.queueLength < 1)
            this.queueLength = 1;

        if (this.queueLength > 100)
            this.queueLength = 100;
    }

    public void start() {
        numFailures = 0;
        refreshQueue();
    }

    /**
     * Removes the newest ad from the queue and requests a replacement
     * @return {@link BidderResponseContainer}
     */
    public BidderResponseContainer dequeueAd() {
        BidderResponseContainer ret = null;
        // Pruning first means an expired ad is never returned.
        pruneQueue();

        if (adQueue != null) {
            if (adQueue.size() > 0) {
                // The last element in iteration order is the one added most recently. An empty
                // queue returns null without a refill.
                ret = (BidderResponseContainer)getLastElement(adQueue);
                adQueue.remove(getLastElement(adQueue));
                BFALogger.debug(TAG, "After remove: q size " + adQueue.size());
                refreshQueue();
                BFALogger.debug(TAG, "After refresh: q size " + adQueue.size());
            }
        }
        return ret;
    }

    private void pruneQueue() {
        if (adQueue != null) {
            boolean pruned = false;
            for (Iterator<BidderResponseContainer> itr = adQueue.iterator(); itr.hasNext(); ) {
                BidderResponseContainer ad = itr.next();
                // An hour is 3,600,000 ms; an ad at least that old leaves both the cache service
                // and the queue.
                if ((System.currentTimeMillis() - ad.createdOn) >= 3600 * 1000L) {
                    CacheService.getInstance().removeAdFromCache(ad);
                    itr.remove();
                    pruned = true;
                }
            }
            // An expired ad frees its slot, so a fresh bid is requested for it.
            if (pruned) refreshQueue();
        }
    }

    /**
     * Walks the whole queue to reach the tail because Queue only exposes the head; returns null
     * for a null or empty queue.
     */
    private Object getLastElement(final Queue queueObj) {
        Object lastElement = null;

        if (queueObj != null && queueObj.size() > 0) {
            final Iterator itr = queueObj.iterator();
            lastElement = itr.next();
            while (itr.hasNext()) {
                lastElement = itr.next();
            }
        }
        return lastElement;
    }

    /**
     * Requests as many bids as are needed to fill the queue
     */
    public void refreshQueue() {

        int numNeeded = 0;

        if (numFailures >= QueuedBidderManager.maxBidFailuresPerAppLaunch) {
            BFALogger.debug(TAG, "Failed more times: returning: " + numFailures);
        }
        else {

            // For example, queueLength 5 with 2 queued and 1 in progress gives 2 loads; a zero or
            // negative result runs no loads. clientTimeout stays 0, as set at init.
            if (adQueue != null) numNeeded = queueLength - (adQueue.size() + numInProgress);

            for (int i = 0; i < numNeeded; i++) {
                // Counted before load runs, so a callback arriving during load finds its slot
                // already counted.
                numInProgress++;
                BFALogger.debug(TAG, "calling BM load(): " + i);
                bidderManager.load(domain, adunit, clientTimeout, adCallParams);
            }
        }
    }

    /**
     * Destroys the ad content from the memory.
     */
    public void destroy() {
        // Afterwards count returns 0 and dequeueAd returns null, and the shared CacheService is
        // emptied too.
        unregisterScreenStateBroadcastReceiver();
        if (adQueue != null) {
            adQueue.clear();
            adQueue = null;
        }

        if (bidderManager != null) {
            bidderManager.destroy();
            bidderManager = null;
        }

        CacheService.getInstance().removeAllAdsFromCache();
    }

    public int count(){
        return (adQueue != null) ? adQueue.size() : 0;
    }

    public void resetFailure() {
        numFailures = 0;
    }
}
