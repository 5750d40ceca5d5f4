package com.elrilor.view.plugplay.models;

/**
 * Configuration used to determine the chain of transactions that will be followed to load 1 to many creatives
 * onto the device for display in 1 of the possible locations
 * - master
 * - overlay (banner, ...)
 * - companion
 *
 * Multiple elements in the chain can lead to the display of multiple ads at once. e.g. A chain could be:
 *
 * 1. AuidRequest -> VPAID Creative -> Ad Loaded - External video player
 * 2. PUSH    -> VPAID Creative -> Ad Loaded - Banner Overlay
 * 3. PUSH    -> VPAID Creative -> Ad Loaded - Companion banner (which may or may not also play the audio...).
 *
 */
public class AdConfiguration {


    /**
     * Selects how a creative is loaded: from the data in its creative model, or by the creative
     * type it should build a view for.
     */
    public enum LoadType {
        Model,         // loads data necessary for creating a view from the creative model
        ViewType,        // loads data for creating a view of using a particular creative type

    }

    /**
     * Tells which field of AdIdentifier carries the identifier and how a chain element's data is
     * read.
     */
    public enum AdUnitIdentifierType {
        AUID,    // an OX Auid						String
        VAST,    // vast
        PGID,    // a programmatic guaranteed ID returned from a PUSH request.	String
        HTML,    // an HTML snippet, such as a script tag
        MOPUB,    // MoPub Case
    }

    /**
     * ChainManager loads the ad chain from this configuration.
     */
    public OXAdRequest request;

}
