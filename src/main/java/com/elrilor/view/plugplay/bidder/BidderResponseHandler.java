/*
 * Callbacks a bidder uses to report a bid, a failed bid or a timeout.
 */
package com.elrilor.view.plugplay.bidder;

interface BidderResponseHandler
{
    void onSuccessfulBidResponse(BidderResponse bidderResponse);

    void onFailedBidResponse(String info);

    void onFailedRequestWithTimeout(String s);
}
