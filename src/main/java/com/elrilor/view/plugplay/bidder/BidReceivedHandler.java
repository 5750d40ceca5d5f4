package com.elrilor.view.plugplay.bidder;

import com.elrilor.view.plugplay.errors.AdError;

/**
 * Bid Available Handler Interface.
 * <p>
 * The SDK provides a <code>BidReceivedHandler</code> to enable communication
 * with the SDK on errors and received bids. <code>BidReceivedHandler</code>
 * Interface can be implemented to help get transaction updates on an existing
 * transaction.
 */
public interface BidReceivedHandler
{
    /**
     * <code>receiveBid</code> indicates availability of a bid and passes the
     * {@link BidderResponseContainer} made available by the SDK for a given transaction.
     *
     * @param bidHTML {@link BidderResponseContainer}
     */
    void receiveBid(BidderResponseContainer bidHTML);

    /**
     * <code>bidFail</code> indicates a failed transaction state with
     * {@link AdError} object.
     *
     * @param error {@link AdError}
     */
    void bidFail(AdError error);
}
