package com.elrilor.view.plugplay.loading;

import android.text.TextUtils;

import com.elrilor.view.plugplay.errors.AdError;
import com.elrilor.view.plugplay.models.ChainElement;
import com.elrilor.view.plugplay.models.CreativeModel;
import com.elrilor.view.plugplay.models.CreativeProtocol;
import com.elrilor.view.plugplay.models.HTMLCreative;
import com.elrilor.view.plugplay.models.TrackingEvent_NEW;
import com.elrilor.view.plugplay.networking.tracking.TrackingManager;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.ArrayList;

/**
 * CreativeFactory
 * <p>
 *  Builds creatives from chain elements.
 * </p>
 */

public class CreativeFactory
{

    private static String TAG = "CreativeFactory";
    /**
     * Creatives accumulate across attempts on one factory. ChainManager builds a new factory for
     * every load.
     */
    private ArrayList<CreativeProtocol> creatives = new ArrayList<CreativeProtocol>();
    private ChainManager.CallBacksInterface callBacksInterface ;

    /**
     * Constructor
     *@param cfl ChainManager.CallBacksInterface
     *             call back interface required to initialize CreativeFactory class
     */
    public CreativeFactory(ChainManager.CallBacksInterface cfl) throws AdError {
        //ensure we have our callbacks set and not null
        if (cfl == null){
            throw new AdError("CreativeFactoryListener can not be null in CreativeFactory");
        }
        
        callBacksInterface = cfl;
    }

    /**
     * The attempt of create creative
     *@param element ChainElement
     *             the creative to attempt.
     */
    public void attemptCreativesFromChainElement(ChainElement element)
    {
        // Identifier types other than AUID, MOPUB and HTML produce no callback.
        switch (element.adUnitIdentifierType)
        {
        case AUID:
        case MOPUB:
            attemptAUIDCreative(element, callBacksInterface);
            break;

        case HTML:
            attemptHTMLCreative(element,callBacksInterface);
            break;
        }
    }

    /**
     * Try to create an HTML creative with data provided
     * @param element The element to iterate
     *@param callBacksInterface interface - return creative array list
     */
    private void attemptHTMLCreative(ChainElement element, ChainManager.CallBacksInterface callBacksInterface)
    {
        String theHTML = element.data.get("html");
        if (TextUtils.isEmpty(theHTML)){
            callBacksInterface.failureCallback(new AdError("Chain item has no html!"));
        }else{
             TrackingManager trackingManager = TrackingManager.getInstance();
             CreativeModel model = new CreativeModel(trackingManager);

            model.creativeData.put("html", theHTML);

            model.displayType = CreativeModel.DisplayType.Master;
            model.sequenceNumber = 1;
            try{
                HTMLCreative ret = new HTMLCreative(model, element.loadType);
                creatives.add(ret);
                callBacksInterface.successCallback(creatives);
            }catch (AdError rtErr){
                callBacksInterface.failureCallback(rtErr);
            }
        }

    }

    /**
     * Try to create an Instance form Chain Element
     *@param element ChainElement
     *             The element to iterate
     *@param callBacksInterface CallBacksInterface             
     *             interface - return creative array list
     */
    private void attemptAUIDCreative(ChainElement element, ChainManager.CallBacksInterface callBacksInterface)
    {

        // A missing name becomes "INVALID", giving "INVALIDCreative", which matches nothing, so no
        // callback fires.
        String adapterName = TextUtils.isEmpty(element.data.get("name")) ? "INVALID" : element.data.get("name");
        String creativeClassName = adapterName+"Creative";
        BFALogger.debug(TAG, "CreativeProtocol Protocol Class Name = "+creativeClassName);
        //only HTML creatives are supported
        if (creativeClassName.equals("HTMLCreative")) {
            
            TrackingManager tm = TrackingManager.getInstance();
            CreativeModel model = new CreativeModel(tm);

            model.displayType = CreativeModel.DisplayType.Master;
            
            model.sequenceNumber = 1;
            
            // An empty size becomes 0. A value that is not an integer fails the attempt.
            try{
                model.width = TextUtils.isEmpty(element.data.get("width")) ? 0
                        : Integer.parseInt(element.data.get("width"));
                model.height = TextUtils.isEmpty(element.data.get("height")) ? 0
                        : Integer.parseInt( element.data.get("height"));
            }catch (NumberFormatException nfe){
                callBacksInterface.failureCallback(new AdError("Chain item has an invalid size: " + nfe.getMessage()));
                return;
            }
            // The model shares the element's map, so all chain data, including transactionState,
            // is visible through creativeData.
            model.creativeData = element.data;
            
            ArrayList<String> riUrls = new ArrayList<String>();
            ArrayList<String> rcUrls = new ArrayList<String>();
            
            // Tracking events are registered only for non-empty URLs. A null result from
            // getTrackingURLForEvent is skipped here.
            if (!TextUtils.isEmpty(element.data.get("impressionURL"))) {
                riUrls.add(element.data.get("impressionURL"));
                model.registerTrackingEvent(TrackingEvent_NEW.Events.Impression, riUrls);
            }
            
            if (!TextUtils.isEmpty(element.data.get("clickURL"))) {
                rcUrls.add(element.data.get("clickURL"));
                model.registerTrackingEvent(TrackingEvent_NEW.Events.Click, rcUrls);
            }


            try
            {
                HTMLCreative ret = new HTMLCreative(model, element.loadType);
                creatives.add(ret);  
                callBacksInterface.successCallback(creatives);
            }catch (AdError rtErr){
                callBacksInterface.failureCallback(rtErr);
            }
        }
    }

}
