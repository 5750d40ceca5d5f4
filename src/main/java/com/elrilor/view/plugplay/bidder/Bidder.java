/*
 * Abstract base for a bid source. The constructor reads the ad unit, domain and client timeout
 * from a config map. Subclasses send the request and expose the bid's rounded value, HTML,
 * tracking URLs and MRAID flag.
 */
package com.elrilor.view.plugplay.bidder;

import com.elrilor.view.plugplay.networking.parameters.AdCallParams;

import java.util.HashMap;

public abstract class Bidder
{
    public String bidderAdUnit;
    public String bidderDomain;
    public int clientTimeout;

    public String transactionState;

    public String impressionURL;
    public String transactionURL;
    public long bidderDelta;

    public Bidder(HashMap<String, Object> bidderConfig)
    {
        if (bidderConfig != null)
        {
            bidderAdUnit = (String) bidderConfig.get("adUnit");
            bidderDomain = (String) bidderConfig.get("domain");
            // Unboxing needs an Integer under "clientTimeout"; if the key is absent, a
            // NullPointerException follows.
            clientTimeout = (Integer) bidderConfig.get("clientTimeout");
        }
    }

    public abstract void sendRequest(AdCallParams adCallParams);

    public abstract int getRoundedBidValue();

    public abstract String getBidderAdHtml();

    public abstract String getBidderImpressionUrl();

    public abstract String getBidderClickUrl();

    public abstract boolean isMRAID();

}
