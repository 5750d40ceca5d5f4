/*
 * Wraps one ad load. The constructor checks the AdConfiguration and the listener, then builds a
 * ChainManager that reports back to this object. load() hands the configuration to that manager,
 * and its callbacks decide what happens next. A loaded creative that is the first Master in
 * sequence goes into data.pod and triggers adQueueItemIsReady. A chain failure is passed on as
 * adQueueItemFailedToLoad.
 */
package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.loading.ChainManager;
import com.elrilor.view.plugplay.loading.ChainManagerListener;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.ArrayList;

public class AdQueueItem implements ChainManagerListener {
    private static String TAG = "AdQueueItem";
    public ChainModel chainInfo;
    public AdForms data = new AdForms();
    AdConfiguration config;
    private ArrayList<CreativeProtocol> creatives;
    private ChainManager chainManager;
    private AdQueueItemListener adQueueItemListener;

    public AdQueueItem(AdConfiguration adConfig, AdQueueItemListener adQueueItemListener) throws AdError {
        if (adConfig == null) {
            throw new AdError("AdConfiguration can not be null in AdQueueItem");
        }
        if (adQueueItemListener == null) {
            throw new AdError("AdQueueItemListener can not be null in AdQueueItem");
        }
        this.config = adConfig;
        this.chainManager = new ChainManager(this);
        this.adQueueItemListener = adQueueItemListener;
    }

    public void load() throws AdError {
        this.chainManager.loadAdChain(config);
    }


    @Override
    public void creativesLoaded(ArrayList<CreativeProtocol> creatives, ChainModel chainInfo) {
        // Stored before the loop so the listener can read chainInfo inside adQueueItemIsReady.
        this.chainInfo = chainInfo;
        for (CreativeProtocol creative : creatives) {
            BFALogger.debug(TAG, " got : creatives count : " + creatives.size() + " creative is: " + creative);
            // Only a Master creative with sequence number 1 is queued, and the ready callback
            // fires once per match. A list with no match never reports ready here, and two matches
            // report twice.
            if (creative.getCreativeModel().displayType == CreativeModel.DisplayType.Master && creative.getCreativeModel().sequenceNumber == 1) {
                data.pod.add(creative);
                checkIfReadyAndNotify();
            }
        }
        // Set after the loop, so getCreatives still returns the earlier list (null on the first
        // load) while the ready callback runs.
        this.creatives = creatives;
    }

    @Override
    public void creativesFailedToLoad(AdError error) {
        adQueueItemListener.adQueueItemFailedToLoad(error, this);
    }

    public ArrayList<CreativeProtocol> getCreatives() {
        return this.creatives;
    }

    private void checkIfReadyAndNotify() {
        adQueueItemListener.adQueueItemIsReady(this);
    }

    public void destroy() {
        if (chainManager != null)
            chainManager.destroy();
    }
}
