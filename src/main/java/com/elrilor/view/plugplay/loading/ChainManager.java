package com.elrilor.view.plugplay.loading;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.ChainElement;
import com.elrilor.view.plugplay.models.ChainModel;
import com.elrilor.view.plugplay.models.CreativeProtocol;
import com.elrilor.view.plugplay.models.OXAdRequest;
import com.elrilor.view.plugplay.networking.BaseNetworkTask;
import com.elrilor.view.plugplay.networking.ResponseHandler;
import com.elrilor.view.plugplay.networking.modelcontrollers.AdChainModelController;
import com.elrilor.view.plugplay.networking.parameters.BasicParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.UserParameters;
import com.elrilor.view.plugplay.networking.tracking.ACJBasicTracking;
import com.elrilor.view.plugplay.networking.tracking.TrackingEventType;
import com.elrilor.view.plugplay.parser.ChainResponse;
import com.elrilor.view.plugplay.parser.RawACJTracking;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads the ad chain for a request and turns it into creatives.
 */

public class ChainManager
{

    private static String TAG = "ChainManager";
    private OXAdRequest request;
    private AdChainModelController adChainModelController;
    private AdConfiguration config;
    private ChainElement newElement;
    private ChainModel chainInfo;
    
    private CreativeFactory creativeFactory = null;
    
    private ChainManagerListener chainManagerListener;

    /**
     * Create a new instance of the Chain Manager.
     * The listener is notified of success / failure.
     */
    public ChainManager(ChainManagerListener chainManagerListener) throws AdError
    {
        //ensure that the chain manager listener is not null
        if (chainManagerListener == null)
        {
            throw new AdError("ChainManagerListener can not be null in ChainManager");
        }
        
        this.chainManagerListener = chainManagerListener;
    }

    /**
     * Returns the request this chain manager is currently handling
     * @return the current request
     */
    public OXAdRequest getRequest()
    {
        return request;
    }

    /**
     * Load an AdConfiguration
     * @param config the configuration to run
     */
    public void loadAdChain(AdConfiguration config) throws AdError
    {
        // A null request is ignored and no listener callback fires.
        if (config.request != null)
        {
            // Identifier types other than AUID, MOPUB and HTML load nothing and trigger no
            // callback.
            switch (config.request.identifier.type)
            {
                case AUID:
                case MOPUB:
                    loadAdChainAUID(config);
                    break;

                case HTML:
                    loadAdChainHTML(config);
                    break;
            }
        }
    }

    private void loadAdChainHTML(AdConfiguration config)
    {
        if (config.request != null)
        {
            // HTML requests make no network call. The supplied markup becomes the single chain
            // element directly.
            request = config.request;

            // one chain element
            ChainElement newElement = new ChainElement(AdConfiguration.AdUnitIdentifierType.HTML, request.loadType);
            newElement.data.put("html", request.identifier.html);

            try
            {
                //initialize the creative factory with the call backs interface
                //to indicate if the ad was loaded and to populate those variables accordingly.
                creativeFactory = new CreativeFactory(new CallBacks());
            }
            catch (AdError e)
            {
                BFALogger.warn(TAG, "CreativeFactory creation failed");
                chainManagerListener.creativesFailedToLoad(new AdError("CreativeFactory creation failed!"));
            }
            
            //attempt to populate the creative passing in the appropriate chain element
            creativeFactory.attemptCreativesFromChainElement(newElement);
        }
    }

    private void loadAdChainAUID(AdConfiguration config)
    {
        if (config.request != null)
        {
            this.config = config;
            request = config.request;

            BasicParameterBuilder paramBuilder = new BasicParameterBuilder();
            final UserParameters params = request.userParameters;
            // Without user parameters the builder gets null parameters rather than an empty set.
            paramBuilder.parameters = params != null ? params.getParameters() : null;

            //track using the ACJ model
            adChainModelController = new AdChainModelController(paramBuilder);
            // The result arrives later in OXMMediatedAdResultCallback, which reads the request and
            // config stored above.
            adChainModelController.getAdsACJStyle(config, new OXMMediatedAdResultCallback());
        }
    }

    /**
     * When several elements match, the last match wins. The result is null when none match.
     */
    private String getTrackingURLForEvent(ArrayList<ACJBasicTracking> acjBasicTrackingArray, TrackingEventType.TrackingEventEnum eventType)
    {
        //will return null if no matching event string
        String matchedURLStringFromArray=null;
        
        Iterator<ACJBasicTracking> i = acjBasicTrackingArray.iterator();
        while (i.hasNext()) {
            ACJBasicTracking element = i.next();
            
            if (element.getTrackingEventType().equals(eventType)) {
                BFALogger.debug(TAG, "iterating match: " + element.getTrackingEventType());
                matchedURLStringFromArray = element.formatTrackingURL();
            }
        }
        
        return matchedURLStringFromArray;
    }
    
    public interface CallBacksInterface
    {
        void successCallback(ArrayList<CreativeProtocol> creatives);
        void failureCallback(AdError err);
    }

    /**
     * successCallback passes chainInfo, which only processResponse assigns. On the HTML path it is
     * null, or left over from an earlier AUID response.
     */
    public class CallBacks implements ChainManager.CallBacksInterface
    {

        @Override
        public void successCallback(ArrayList<CreativeProtocol> creatives)
        {
            chainManagerListener.creativesLoaded(creatives, chainInfo);
        }

        @Override
        public void failureCallback(AdError err)
        {
            //log the error
            BFALogger.error(TAG, "Failed with - " + err);

            //notify our listener of the error when creating our creative
            chainManagerListener.creativesFailedToLoad(err);
            
        }
    }


    /**
     * Callback for all creative loading in ChainManager It return success of ParseFailure
     * @see CreativeProtocol
     */
    public class OXMMediatedAdResultCallback implements ResponseHandler
    {

        /**
         * Called with the chain response; builds the chain element and attempts the creative.
         */
        @Override
        public void processResponse(BaseNetworkTask.GetUrlResult response)
        {
            ChainResponse chain = new ChainResponse(response.response);

            if (!chain.hasParseError())
            {
                // A fresh ChainModel is created for every parsed response.
                chainInfo = new ChainModel();

                // one chain element
                newElement = new ChainElement(AdConfiguration.AdUnitIdentifierType.AUID, request.loadType);
                // Only the first ad unit and its first chain item are used. An empty list throws
                // IndexOutOfBoundsException.
                newElement.data.put("width", Integer.toString(chain.ads.adUnits.get(0).chainItems.get(0).width));
                newElement.data.put("height", Integer.toString(chain.ads.adUnits.get(0).chainItems.get(0).height));
                // The name "HTML" makes CreativeFactory build an HTMLCreative through its name +
                // "Creative" match.
                newElement.data.put("name", "HTML");
                newElement.data.put("type", chain.ads.adUnits.get(0).chainItems.get(0).type);
                newElement.data.put("media", chain.ads.adUnits.get(0).chainItems.get(0).media);
                newElement.data.put("trackingURL", chain.ads.recordTemplate);
                // AdLoadManager later reads this key to build the bid outcome call.
                newElement.data.put("transactionState", chain.ads.adUnits.get(0).chainItems.get(0).transaction);
                newElement.data.put("html", chain.ads.adUnits.get(0).chainItems.get(0).getHTML());
                newElement.data.put("revenue", chain.ads.adUnits.get(0).chainItems.get(0).bid_round_val);
                newElement.data.put("clientTimeout", chain.ads.timeout_from_adresponse);
                newElement.data.put("transactionURL", chain.ads.adUnits.get(0).chainItems.get(0).transactionUrl);
                // This is the response time of the chain request, stored as text like the other
                // element data.
                newElement.data.put("bidderDelta", String.valueOf(response.responseTime));

                // Tracking URLs are derived from the transaction, medium and record template of
                // the same response.
                RawACJTracking acjTracking = new RawACJTracking(
                        chain.ads.adUnits.get(0).chainItems.get(0).transaction,
                        chain.ads.medium, 
                        chain.ads.recordTemplate);
                ArrayList<ACJBasicTracking> acjBasicTrackingArray = acjTracking.trackingEventsForACJ();
                
                //find impression url string from array
                newElement.data.put("impressionURL", getTrackingURLForEvent(acjBasicTrackingArray, TrackingEventType.TrackingEventEnum.Impression));
                //find click TD string
                newElement.data.put("clickURL", getTrackingURLForEvent(acjBasicTrackingArray, TrackingEventType.TrackingEventEnum.Click));


                try
                {
                    //initialize the creative factory with the call backs interface
                    //to indicate if the ad was loaded
                    creativeFactory = new CreativeFactory(new CallBacks());
                }
                catch (AdError adError)
                {
                    BFALogger.warn(TAG, "CreativeFactory creation failed");
                    chainManagerListener.creativesFailedToLoad(new AdError("CreativeFactory creation failed " + adError.getMessage()));
                }

                //attempt to populate the creative
                creativeFactory.attemptCreativesFromChainElement(newElement);
            }
            else
            {
                //parsing failed
                chainManagerListener.creativesFailedToLoad(new AdError(chain.getParseErrorMsg()));
            }
        }

        @Override
        public void processError(String error, long responseTime)
        {
            // Concatenating with an empty string turns a null error into the text "null" instead
            // of a null message.
            chainManagerListener.creativesFailedToLoad(new AdError(""+error));
        }

        @Override
        public void processErrorSendException(Exception e, long responseTime){
            // e.getMessage() may be null, and it then becomes the text "null".
            chainManagerListener.creativesFailedToLoad(new AdError("" + e.getMessage()));
        }
    }



    /**
     * destroy - called when the ad configuration gets destroyed.
     * i.e. the Ad View is called to destroy!
     */
    public void destroy()
    {
    	//make sure the ACJ controller can destroy itself
    	if (adChainModelController != null)
    	{
    		// The controller exists only after an AUID or MOPUB load.
    		adChainModelController.destroy();
    	}
    }
}
