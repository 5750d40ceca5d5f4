/*
 * Bid result passed to BidderManager. Its transaction state becomes the cache key, and its
 * container is created together with the object.
 */
package com.elrilor.view.plugplay.bidder;

import com.elrilor.view.plugplay.errors.AdError;

public class BidderResponse
{
    public int clientTimeout;

    public String currentTransactionState;

    public long bidderDeltaAfterResponse;

    public AdError error;

    public BidderDetails bidderDetails;
    public BidderResponseContainer bidderResponseContainer = new BidderResponseContainer();
}
