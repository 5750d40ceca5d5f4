/*
 * Process-wide singleton map from a transaction-state string to a bid container. BidderManager
 * stores containers on a successful bid. The banner and interstitial custom events take them back
 * out by a key parsed from the view's keywords. A lookup that finds an entry also removes it, so
 * each container is consumed once.
 */
package com.elrilor.view.plugplay.bidder;

import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheService {

    private static CacheService ourInstance = new CacheService();

    private static String TAG = "CacheService";

    private static HashMap<String,BidderResponseContainer> containerDictionary = new HashMap<>();

    public static CacheService getInstance() {
        return ourInstance;
    }

    private CacheService() {
    }

    public void setBidderResponseContainer(String tsFromAdServer,BidderResponseContainer bidderResponseContainer) {

        BFALogger.debug(TAG, "cache: adding: " + tsFromAdServer);
        // A second put with the same key replaces the earlier container.
        containerDictionary.put(tsFromAdServer,bidderResponseContainer);

    }

    /**
     * Returns null for an unknown key. A hit is removed, so a second call with the same key
     * returns null.
     */
    public BidderResponseContainer getBidderResponseContainerForKey(String tsFromMopubContainer) {
        BidderResponseContainer existingContainer = containerDictionary.get(tsFromMopubContainer);
        BFALogger.debug(TAG, "cache: got this container from cache " + existingContainer + "for cachekey: "+ tsFromMopubContainer + " in dictionary of length: " + count());


        if (existingContainer!= null) {
            BFALogger.debug(TAG, "cache: consuming: " + tsFromMopubContainer);

            containerDictionary.remove(tsFromMopubContainer);
        }

        return existingContainer;

    }

    public int count() {
        return containerDictionary.size();
    }

    // API can be called to print all transaction key-values in cache.
    public void testPrintAllTS() {
        Iterator<Map.Entry<String, BidderResponseContainer>> it = containerDictionary.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BidderResponseContainer> pairs = it.next();
            String key = pairs.getKey();
            BidderResponseContainer value = pairs.getValue();
            BFALogger.debug(TAG, "cache:   has this key: " + key + " ts: " + value.preBidValue);
        }

    }

    // API can be called to remove an item from cache.
    public void removeAdFromCache(BidderResponseContainer bidderResponseToUse ) {
        // Removes by the container's cacheKey field, not by the transaction state used in
        // setBidderResponseContainer, so it only finds entries whose map key equals that field.
        if (bidderResponseToUse != null && containerDictionary.containsKey(bidderResponseToUse.cacheKey)) {
            containerDictionary.remove(bidderResponseToUse.cacheKey);
        }
    }

    // API can be called to remove all items from cache.
    public void removeAllAdsFromCache(){
        containerDictionary.clear();
    }
}
