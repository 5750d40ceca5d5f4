/*
 * Starts a bid request and routes its result to the publisher's BidReceivedHandler. load converts
 * the timeout to milliseconds. init builds an OpenXBidder from a config map and wraps the handler
 * in an anonymous BidderResponseHandler, then load sends the request. A successful response is
 * stored in CacheService under its transaction state before the handler sees it, so the banner and
 * interstitial custom events can later find it. The latest bidder is kept in a field so destroy
 * can release it.
 */
package com.elrilor.view.plugplay.bidder;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.errors.ServerRequestFailed;
import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.SDKInitListener;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.HashMap;

public class BidderManager implements SDKInitListener
{
    private static final String TAG = "BidderManager";
    private BidReceivedHandler pubNewPreBidHTMLHandler;
    private OpenXBidder openXBidder;

    public BidderManager(BidReceivedHandler pubPreBidHTMLHandler)
    {
        this.pubNewPreBidHTMLHandler = pubPreBidHTMLHandler;
    }

    @Override
    public void onSDKInit()
    {

    }

    public void load(String domain, String auid, int clientTimeout, AdCallParams adCallParams)
    {
        // initialise a new bidder request; timeout is given in seconds
        Bidder bidder;
        // Seconds become milliseconds here, so 3 becomes 3000. init returns null when no handler
        // was given, and then no request is sent.
        bidder = init(domain, auid, clientTimeout * 1000);

        if (bidder != null)
            bidder.sendRequest(adCallParams);

    }



    /**
     * Returns null without building anything when the handler is null. Otherwise it replaces the
     * openXBidder field, so destroy reaches only the most recent bidder.
     */
    private Bidder init(String domain, String auid, int clientTimeout)
    {
        final BidderDetails bidderDetails = new BidderDetails();
        Bidder newBidder = null;

        if (pubNewPreBidHTMLHandler == null)
        {
            BFALogger.warn(TAG, "Please specify a BidReceivedHandler!");
        }
        else
        {
            bidderDetails.currentAuid = auid;
            bidderDetails.currentDomain = domain;



            final HashMap<String, Object> openXBidderAdConfig = new HashMap<>();
            openXBidderAdConfig.put("adUnit", auid);
            openXBidderAdConfig.put("domain", domain);
            openXBidderAdConfig.put("clientTimeout", clientTimeout);

            openXBidder = new OpenXBidder(openXBidderAdConfig, new BidderResponseHandler()
            {
                @Override
                public void onSuccessfulBidResponse(BidderResponse bidderResponse)
                {
                    if (pubNewPreBidHTMLHandler != null && bidderResponse != null)
                    {
                        bidderResponse.bidderDetails = bidderDetails;
                        // Caching before receiveBid means the container can already be found by
                        // its transaction state when the publisher reacts to the bid.
                        CacheService.getInstance().setBidderResponseContainer(bidderResponse.currentTransactionState, bidderResponse.bidderResponseContainer);
                        pubNewPreBidHTMLHandler.receiveBid(bidderResponse.bidderResponseContainer);
                        // A positive timeout from the response replaces the stored config value;
                        // otherwise the requested millisecond value is put back.
                        if (bidderResponse.clientTimeout > 0) {
                            openXBidderAdConfig.put("clientTimeout",bidderResponse.clientTimeout);
                        } else {
                            openXBidderAdConfig.put("clientTimeout",clientTimeout);
                        }
                    }

                }

                @Override
                public void onFailedBidResponse(String sdkFlowText)
                {
                    if (pubNewPreBidHTMLHandler != null)
                    {
                        pubNewPreBidHTMLHandler.bidFail(new AdError(sdkFlowText));
                    }
                }

                // Timeouts are reported as ServerRequestFailed, which is assignable to AdError, so
                // publishers can tell them apart from other bid failures.
                @Override
                public void onFailedRequestWithTimeout(String sdkFlowText)
                {
                    AdError timeoutError = new ServerRequestFailed(sdkFlowText);
                    if (pubNewPreBidHTMLHandler != null)
                    {
                        pubNewPreBidHTMLHandler.bidFail(timeoutError);
                    }
                }
            });
            newBidder = openXBidder;
        }
        return newBidder;
    }

	/*
     * Call Destroy to free the resources used by the SDK
	 */

    public void destroy()
    {
        if (openXBidder != null) {
            openXBidder.destroy();
        }
    }

}
