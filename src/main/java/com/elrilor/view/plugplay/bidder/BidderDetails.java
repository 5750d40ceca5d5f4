package com.elrilor.view.plugplay.bidder;

public class BidderDetails
{

    // Ad unit and domain of the last bidder request.

    public String currentAuid;
    /**
     * Copied into each successful response so it records which request produced the bid.
     */
    public String currentDomain;

}
