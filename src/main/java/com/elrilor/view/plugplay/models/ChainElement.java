package com.elrilor.view.plugplay.models;

import java.util.HashMap;

/**
 *
 * A trasnaction in a chain of events leading to the creation of one or more creatives which can then be used to display an ad
 *
 * e.g. PUSH  -> ResponseExtended, Ad Loaded, Banner Overlay
 *
 */


public class ChainElement {
    /*
     * This could be a: VAST / PG Id/Auid / HTML String.
     * The content of "data" depends on the AdUnitIdentifierType. For instance, if the type is AdUnitIdentifierType.AUID,
     * then it will contain an AUID. If the type is AdUnitIdentifierType.HTML, then data will contain some type of vast or html.
     */
    public HashMap<String, String> data = new HashMap<String, String>();


    // Data used for referring back to a chain, used later on by creatives or by the SDK when sending off tracking events
    public String clickThrough;
    public String impression;
    public String tracking;
    /**
     * Decides how the entries in data are read.
     */
    public AdConfiguration.AdUnitIdentifierType adUnitIdentifierType;
    public AdConfiguration.LoadType loadType;

    /**
     * Stores both types as given, with no null checks. data starts as an empty map.
     */
    public ChainElement(AdConfiguration.AdUnitIdentifierType adUnitIdentifierType, AdConfiguration.LoadType loadType) {
        this.adUnitIdentifierType = adUnitIdentifierType;
        this.loadType = loadType;
    }
}
