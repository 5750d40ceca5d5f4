/*
 * Runs one bid request at a time against a configured domain and ad unit, and turns the returned
 * creative into a BidderResponse for a BidderResponseHandler. sendRequest reads domain, adUnit and
 * clientTimeout from the constructor's map and calls load, which builds an OXAdRequest through a
 * fresh AdLoadManager and may start a ClientTimeoutTask. The manager answers through
 * adReadyForDisplay or failedToLoadAd. The inProgress flag is shared by load, the timer callback
 * and both answers, and decides which of them reports to the handler. The HTML, impression and
 * click getters read fields that adReadyForDisplay sets.
 */
package com.elrilor.view.plugplay.bidder;

import android.text.TextUtils;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.loading.AdLoadManager;
import com.elrilor.view.plugplay.loading.AdLoadManagerListener;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.AdForms;
import com.elrilor.view.plugplay.models.AdIdentifier;
import com.elrilor.view.plugplay.models.CreativeModel;
import com.elrilor.view.plugplay.models.OXAdRequest;
import com.elrilor.view.plugplay.models.TrackingEvent_NEW;
import com.elrilor.view.plugplay.networking.parameters.AdCallParams;
import com.elrilor.view.plugplay.networking.parameters.BidOutcomeParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.UserParameters;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.helpers.ClientTimeoutTask;
import com.elrilor.view.plugplay.utils.helpers.ClientTimeoutTriggered;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class OpenXBidder extends Bidder implements AdLoadManagerListener {

    /**
     * Set by load and cleared by whichever of success, no-fill, failure or timeout comes first; a
     * load while it is true sends nothing.
     */
    private boolean inProgress = false;
    private BidderResponseHandler bidderResponseHandler;
    private CreativeModel model;
    private ClientTimeoutTask clientTimeoutTask;
    private AdLoadManager adLoadManager;
    private static String TAG = "OpenXBidder";
    /**
     * Stays null when no handler is given, so sendRequest then only logs a warning.
     */
    private HashMap<String, Object> mDictionary;
    private String adHTML;
    /**
     * Bid value parsed as an int from the creative's revenue field; 0 before a bid arrives and
     * after nullifyResponse.
     */
    private int roundedPubRev;

    public OpenXBidder(HashMap<String, Object> dictionary, BidderResponseHandler bidderResponseHandler) {
        super(dictionary);

        // Without a handler neither field is stored, which disables sendRequest.
        if (bidderResponseHandler == null) {
            BFALogger.warn(TAG, "Please specify a BidderResponseHandler!");
        } else {
            this.bidderResponseHandler = bidderResponseHandler;
            mDictionary = dictionary;
        }
    }

    /**
     * This method sends the bidder an request to fetch the ads.
     */
    @Override
    public void sendRequest(AdCallParams adCallParameters) {
        if (mDictionary != null) {
            bidderDomain = (String) mDictionary.get("domain");
            bidderAdUnit = (String) mDictionary.get("adUnit");
            // The map must hold an Integer under clientTimeout; the (int) cast unboxes it and
            // throws when the key is absent.
            clientTimeout = (int) mDictionary.get("clientTimeout");

            this.load(bidderDomain, bidderAdUnit, clientTimeout, adCallParameters);
        } else {
            BFALogger.warn(TAG, "Please specify the bidder details(domain, adunit & clientimeout!");
        }
    }

    /**
     * This method is to load the ads from the bidder server.
     *
     * @param domain        domain from your third party account.
     * @param adunit        ad unit id from your third party account.
     * @param clientTimeout length of time to wait for a response to the bid request.
     */
    public void load(String domain, String adunit, int clientTimeout, AdCallParams adCallParameters) {
        // Only one bid may be outstanding, so a repeat call just logs.
        if (inProgress) {
            BFALogger.info(TAG, "Bid Attempt already in progress. Please try again later.");
        } else {
            inProgress = true;
            // A timer left from an earlier request must not time out this one.
            if (clientTimeoutTask != null) {
                clientTimeoutTask.destroy();
            }
            try {
                // Each request gets its own AdLoadManager with this bidder as listener. If
                // construction fails, the error goes through failedToLoadAd, which clears
                // inProgress and informs the handler before returning.
                adLoadManager = new AdLoadManager(this);
            } catch (AdError error) {
                error.printStackTrace();
                BFALogger.warn(TAG, "Failed to start ad request: " + error.getMessage());
                failedToLoadAd(error);
                return;
            }
            AdIdentifier adIdentifier = null;
            try {
                adIdentifier = new AdIdentifier(AdConfiguration.AdUnitIdentifierType.MOPUB);
            } catch (AdError error) {
                error.printStackTrace();
                BFALogger.warn(TAG, "Failed to create AdIdentifier: " + error.getMessage());
                failedToLoadAd(error);
            }

            UserParameters userParams = null;
            // UserParameters are built only when the identifier exists; otherwise the request is
            // created with a null identifier and null parameters.
            if (adIdentifier != null) {
                adIdentifier.domain = domain;
                userParams = new UserParameters();

                try {
                    // A null adCallParameters is replaced by an empty AdCallParams, so the setter
                    // always receives an object.
                    if(adCallParameters != null) {
                        userParams.setBidderLiteOpenRTBParameters(adCallParameters);
                    }else {
                        userParams.setBidderLiteOpenRTBParameters(new AdCallParams());
                    }
                } catch (JSONException jex) {
                    BFALogger.info(TAG, "Error in setting ORTB fields passed from pubs");
                    jex.printStackTrace();
                }

                // Fixed traffic parameters tag the request with its source, the ad unit passed to
                // load, and be=1.
                Hashtable<String, String> trafficParams = new Hashtable<>();
                trafficParams.put("tp.mb.source", "mopub");
                trafficParams.put("tp.mb.auid", adunit);
                trafficParams.put("be", "1");
                userParams.setParameters(trafficParams);
            }

            // Creating the OXAdRequest with AdIdentifier, UserParameters and LoadType(AdConfiguration.LoadType.ViewType)
            OXAdRequest adRequest = null;
            try {
                adRequest = new OXAdRequest(adIdentifier, userParams, AdConfiguration.LoadType.ViewType);
            } catch (AdError error) {
                error.printStackTrace();
                BFALogger.warn(TAG, "Failed to create OXAdRequest: " + error.getMessage());
                failedToLoadAd(error);
            }

            // LoadManager loading the ad conifguration with AdRequest
            adLoadManager.adConfiguration.request = adRequest;
            // Loading starts before the timer is scheduled; the two are tied together only through
            // inProgress.
            adLoadManager.loadAdConfiguration();

            // With a clientTimeout of 0 or less no timer is made, so only the load callbacks clear
            // inProgress.
            if (clientTimeout > 0) {
                clientTimeoutTask = new ClientTimeoutTask(new ClientTimeoutTriggered() {
                    @Override
                    public void handleRefresh() {
                        // A callback that already cleared inProgress makes the timer do nothing.
                        // Clearing it here makes a later adReadyForDisplay track a Timeout instead
                        // of reporting success.
                        if (inProgress) {
                            BFALogger.info(TAG, "Did not receive bid before Client Timeout");

                            if (bidderResponseHandler != null) {
                                bidderResponseHandler.onFailedRequestWithTimeout("Did not receive bid before Client Timeout ");
                            }
                            inProgress = false;
                        }
                    }
                });
                clientTimeoutTask.scheduleRefreshTask(clientTimeout);
            }
        }
    }

    @Override
    public int getRoundedBidValue() {
        return roundedPubRev;
    }


    @Override
    public String getBidderAdHtml() {
        // Puts the injected scripts in a head element ahead of the stored HTML; a null adHTML is
        // appended as the text null by string concatenation.
        return "<head>" + injectMopubFinishedScheme() + "</head>" + adHTML;
    }

    /**
     * The scripts define a finish function that navigates to a custom-scheme finishLoad URL on
     * window load unless the page sets htmlWillCallFinishLoad. They also forward close and appear
     * events to optional helper functions, and set every link's target to _blank.
     */
    private String injectMopubFinishedScheme() {
        return " <script type=\"text/javascript\">\n" +
                "         function mopubFinishLoad()\n" +
                "         { setTimeout( function() { window.location = 'mopub://finishLoad' }, 0 ); }\n" +
                "         </script>\n" +
                "\n" +
                "         <script type=\"text/javascript\"> function webviewDidClose(){ if (typeof webviewDidCloseHelper == 'function') { webviewDidCloseHelper(); } } function webviewDidAppear(){  if(typeof webviewDidAppearHelper == 'function') { webviewDidAppearHelper(); } } window.addEventListener(\"load\", function() { var links = document.getElementsByTagName('a'); for(var i=0; i < links.length; i++) { links[i].setAttribute('target','_blank'); } }, false);\n" +
                "         </script>\n" +
                "\n" +
                "        <script type=\"text/javascript\"> if (typeof htmlWillCallFinishLoad == \"undefined\" || !htmlWillCallFinishLoad) { if(typeof mopubFinishLoad == 'function') { window.onload = mopubFinishLoad; } }\n" +
                "        </script>";
    }

    @Override
    public String getBidderImpressionUrl() {
        return getUrl(transactionURL,"ri");
    }

    @Override
    public String getBidderClickUrl() {
        return getUrl(transactionURL,"rc");
    }

    /**
     * Replaces the {rtype} placeholder with ri for impressions or rc for clicks, so a URL ending
     * in r={rtype} ends in r=ri. A null or empty transaction URL gives null.
     */
    private String getUrl(String transactionUrl, String rtype){
        String url = null;
        if(!TextUtils.isEmpty(transactionUrl)){
            url = transactionUrl.replace("{rtype}", rtype);
        }
        return url;
    }

    @Override
    public boolean isMRAID() {
        // Matches, case-insensitively, a script tag whose src is exactly mraid.js followed by an
        // empty closing tag. The \1 backreference requires the closing quote to be the same kind
        // as the opening one.
        Pattern p = Pattern.compile("<script\\s+[^>]*\\bsrc\\s*=\\s*([\\\"\\'])mraid\\.js\\1[^>]*>\\s*</script>\\n*", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(getBidderAdHtml());

        return m.find();

    }

    /**
     * Private method to nullify all the values on the bid response
     */
    private void nullifyResponse() {
        // Clears the bid fields and inProgress, and stops any pending timer so it cannot fire
        // against a later request.
        bidderDelta = 0;
        roundedPubRev = 0;
        impressionURL = null;
        adHTML = null;
        clientTimeout = 0;
        transactionState = null;
        inProgress = false;
        if (clientTimeoutTask != null) {
            clientTimeoutTask.destroy();
        }
    }

    /**
     * This method deallocates the ad content from the memory.
     */
    public void destroy() {
        // Also destroys the current AdLoadManager, if one was ever created.
        nullifyResponse();
        if (adLoadManager != null) {
            adLoadManager.destroy();
        }
    }

    /**
     * This method is invoked when ad is ready to display.
     *
     * @param ad
     */
    @Override
    public void adReadyForDisplay(AdForms ad) {
        // model is CreativeModel object
        model = ad.pod.get(0).model;
        // Only the first pod entry's model is read; a null model reports a failed bid to the
        // handler without a tracking call.
        if (model == null) {
            bidderResponseHandler.onFailedBidResponse("Bad server response - [No JSON Dict in response!]");
            inProgress = false;
        } else {
            // bidderDelta is parsed as a long and goes into every tracking call below.
            bidderDelta = Long.parseLong(model.creativeData.get("bidderDelta"));

            String strPreBidValue = model.creativeData.get("revenue");
            //Check if bid fill is there and is not negative.
            if (TextUtils.isEmpty(strPreBidValue)) {
                // An empty revenue counts as no fill and is tracked with bid value 0. A negative
                // one is also no fill and is tracked with its own string. Neither case notifies
                // the handler.
                adLoadManager.registerAndCallBidOutcomeTrackingCall(model, bidderDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill, "0", bidderDelta, clientTimeout);
                inProgress = false;
                return;
            } else {
                // The revenue must be an integer string; for example "125" sets roundedPubRev to
                // 125.
                roundedPubRev = Integer.parseInt(strPreBidValue);
                if (roundedPubRev < 0) {
                    adLoadManager.registerAndCallBidOutcomeTrackingCall(model, bidderDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill, strPreBidValue, bidderDelta, clientTimeout);
                    inProgress = false;
                    return;
                }
            }

            // get the impression URL for MoPub to send
            impressionURL = model.trackingURLs.get(TrackingEvent_NEW.Events.Impression).get(0);

            // A missing impression URL is the only no-fill case that is also reported to the
            // handler.
            if (TextUtils.isEmpty(impressionURL)) {
                bidderResponseHandler.onFailedBidResponse("No Impression URL on creative!");
                adLoadManager.registerAndCallBidOutcomeTrackingCall(model, bidderDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill, strPreBidValue, bidderDelta, clientTimeout);
                inProgress = false;
                return;
            }

            adHTML = model.creativeData.get("html");

            // Empty creative HTML is tracked as no fill without telling the handler.
            if (TextUtils.isEmpty(adHTML)) {
                adLoadManager.registerAndCallBidOutcomeTrackingCall(model, bidderDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill, strPreBidValue, bidderDelta, clientTimeout);
                inProgress = false;
                return;
            }

            String tempTimeout = model.creativeData.get("clientTimeout");

            // A clientTimeout in the creative replaces the value read by sendRequest; for example
            // "500" becomes what the response and tracking calls carry.
            clientTimeout = TextUtils.isEmpty(tempTimeout) ? clientTimeout : Integer.parseInt(tempTimeout);

            transactionState = model.creativeData.get("transactionState");
            transactionURL = model.creativeData.get("transactionURL");

            // If inProgress is already false, the timer or another callback cleared it first. The
            // bid is then only tracked as Timeout, and the handler gets no response.
            if (!inProgress) {
                //check if we timed out
                BFALogger.info(TAG, "Client timed out.");
                adLoadManager.registerAndCallBidOutcomeTrackingCall(model, bidderDomain, BidOutcomeParameterBuilder.BidOutcomeResult.Timeout, strPreBidValue, bidderDelta, clientTimeout);
            } else {
                inProgress = false;

                //Get the BFA Plug&play response and pass to user
                BidderResponse bidResponse = new BidderResponse();
                BidderResponseContainer bidderResponseContainer = new BidderResponseContainer();
                bidResponse.clientTimeout = clientTimeout;
                bidResponse.currentTransactionState = transactionState;
                bidResponse.bidderDeltaAfterResponse = bidderDelta;
                bidderResponseContainer.preBidValue = roundedPubRev;
                bidderResponseContainer.cacheKey = transactionState;
                // The container holds the HTML with injected scripts and the URLs with {rtype}
                // substituted, not the raw fields.
                bidderResponseContainer.adHTML = getBidderAdHtml();
                bidderResponseContainer.impressionURL = getBidderImpressionUrl();
                bidderResponseContainer.clickURL = getBidderClickUrl();
                bidderResponseContainer.isMRAID = isMRAID();
                // For example, a bid of 125 with transactionState abc gives
                // m_ox:125,oxm_cache_key:abc.
                bidderResponseContainer.keywords = String.format("m_ox:%s,oxm_cache_key:%s",bidderResponseContainer.preBidValue, bidderResponseContainer.cacheKey);
                // createdOn marks the container's age; QueuedBidderManager drops containers once
                // they are an hour old.
                bidderResponseContainer.createdOn = System.currentTimeMillis();
                bidderResponseContainer.impressed = false;
                bidderResponseContainer.clicked = false;

                bidResponse.bidderResponseContainer = bidderResponseContainer;

                bidderResponseHandler.onSuccessfulBidResponse(bidResponse);
                BFALogger.info(TAG, "Bid Received");

                // PriceDetermined is tracked only after the handler has the response.
                adLoadManager.registerAndCallBidOutcomeTrackingCall(model, bidderDomain, BidOutcomeParameterBuilder.BidOutcomeResult.PriceDetermined, strPreBidValue, bidderDelta, clientTimeout);
            }
        }
    }

    /**
     * This method is invoked when ad failed to load.
     *
     * @param error
     */
    @Override
    public void failedToLoadAd(AdError error) {
        // Errors reach the handler only while a bid is outstanding; after success, no fill or
        // timeout they are dropped.
        String errorMsg = error.getMessage();

        if (inProgress) {
            // The first character of the message picks the text. A message starting with 4 becomes
            // a mapping hint naming the domain, package name and ad unit, one starting with 5
            // becomes a server-error message, and any other is passed through unchanged.
            switch (error.getMessage().charAt(0)) {

                case '4':
                    errorMsg = String.format("Ad unit mapping failed. Please make sure your delivery domain (%s), Bundle ID (%s) and third party ad unit (%s) are correct", bidderDomain, BFAConfiguration.getPackageName(), bidderAdUnit);
                    break;
                case '5':
                    errorMsg = "OpenX Internal Server Error";
                    break;
            }
            inProgress = false;

            BFALogger.warn(TAG, errorMsg);
            bidderResponseHandler.onFailedBidResponse(errorMsg);
        }
    }
}
