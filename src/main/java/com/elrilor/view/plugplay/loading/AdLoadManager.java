package com.elrilor.view.plugplay.loading;

import android.text.TextUtils;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.models.AdConfiguration;
import com.elrilor.view.plugplay.models.AdQueueItem;
import com.elrilor.view.plugplay.models.AdQueueItemListener;
import com.elrilor.view.plugplay.models.CreativeModel;
import com.elrilor.view.plugplay.models.TrackingEvent_NEW;
import com.elrilor.view.plugplay.networking.parameters.BidOutcomeParameterBuilder;
import com.elrilor.view.plugplay.networking.parameters.ParameterBuilder;
import com.elrilor.view.plugplay.networking.urlBuilder.OpenXBOPathBuilder;
import com.elrilor.view.plugplay.networking.urlBuilder.URLBuilder;
import com.elrilor.view.plugplay.networking.urlBuilder.URLComponents;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.ArrayList;

/**
 * Creates one AdQueueItem per load and forwards each item's ready or failed event to the listener
 * given at construction.
 */
public class AdLoadManager implements AdQueueItemListener
{

    private static String TAG = "AdLoadManager";

    public AdConfiguration adConfiguration = new AdConfiguration();

    private ArrayList<AdQueueItem> adQueueItemList = null;

    private AdQueueItem newItem;
    private ArrayList<AdQueueItem> queue;
    private AdLoadManagerListener adLoadManagerListener = null;


    /**
     * AdLoadManager - Only constructor allowed.
     */
    public AdLoadManager(AdLoadManagerListener adLoadManagerListener) throws AdError
    {
        //ensure the adLoadManagerListener is not null
        if (adLoadManagerListener == null)
        {
            // Rejecting null here lets adQueueItemIsReady call the listener without a check.
            throw new AdError("AdLoadManagerListener can not be null in AdLoadManager");
        }

        queue = new ArrayList<>();
        this.adLoadManagerListener = adLoadManagerListener;
        init();
    }

    /**
     * init - called by the constructor to initialize variables, listeneres, etc...
     */
    private void init() {
        adQueueItemList = new ArrayList<>();
    }


    /**
     * load the ad configuration
     */
    public void loadAdConfiguration()
    {
        load();
    }

    /**
     * load - called to create queue object per iteration of chain
     */
    private void load()
    {

        if (adConfiguration != null)
        {
            try
            {
                // newItem is overwritten on every load, while queue keeps them all for destroy.
                newItem = new AdQueueItem(adConfiguration, this);
                queue.add(newItem);
                newItem.load();
            }
            catch (AdError e)
            {
                // A failed creation is only logged, and the listener gets no failure callback.
                BFALogger.warn(TAG, "AdQueueItem creation failed");
            }
        }
        else
        {
            BFALogger.warn(TAG, "No ad request configuration to load");
        }
    }

    /**
     * getAdQueueItemList - return a queue item list
     */
    public ArrayList<AdQueueItem> getAdQueueItemList()
    {
        return adQueueItemList;
    }

    /**
     * implementation of adQueueItemIsReady
     */
    @Override
    public void adQueueItemIsReady(AdQueueItem adQueueItem)
    {
        //a queue item showed up here we add it to the queue
        adQueueItemList.add(adQueueItem);

        //the callback alerts the Ad View that an ad is ready to display and has been added into the queue
        adLoadManagerListener.adReadyForDisplay(adQueueItem.data);
    }

    /**
     * implementation of adQueueItemFailedToLoad
     */
    @Override
    public void adQueueItemFailedToLoad(AdError error, AdQueueItem adQueueItem)
    {
        if (adLoadManagerListener != null)
        {
            adLoadManagerListener.failedToLoadAd(error);
        }
    }

    
    public void registerAndCallBidOutcomeTrackingCall(CreativeModel model, String domain,
            BidOutcomeParameterBuilder.BidOutcomeResult result, String price, long delta,
            int timeout)
    {
        if (model == null)
        {
            BFALogger.warn(TAG, "Model can't be null!");
        }
        else
        {
            // transactionState is the key ChainManager stores the chain item's transaction under.
            // Without it no bid outcome URL can be built.
            final String ts = model.creativeData.get("transactionState");
            
            if (TextUtils.isEmpty(ts))
            {
                BFALogger.warn(TAG, "No TS. Couldn't make bid outcome call");
            }
            else
            {
                ArrayList<ParameterBuilder> boParameterBuilderArray = new ArrayList<ParameterBuilder>();
                boParameterBuilderArray.add(new BidOutcomeParameterBuilder(ts, price,
                        result, delta, timeout));
                
                URLBuilder boUrlBuilder = new URLBuilder(new OpenXBOPathBuilder(), boParameterBuilderArray);
                // One parameter builder yields one URL, which is registered and then fired at once
                // as the BidOutcome event.
                URLComponents components = boUrlBuilder.buildURL(domain);
                ArrayList<String> boUrls = new ArrayList<String>();
                boUrls.add(components.fullURL());
                model.registerTrackingEvent(TrackingEvent_NEW.Events.BidOutcome, boUrls);
                model.trackEvent(TrackingEvent_NEW.Events.BidOutcome);
            }
        }
    }


    /**
     * destroy - destroy all the ad list objects when Ad View is destroyed.
     */
    public void destroy()
    {
        //we should destroy all the ad list objects when Ad View is destroyed.
        for (AdQueueItem item : this.queue)
        {
            item.destroy();
        }
    }


}
