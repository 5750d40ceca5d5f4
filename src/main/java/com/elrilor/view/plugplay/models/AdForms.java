package com.elrilor.view.plugplay.models;

import java.util.ArrayList;

/**
 * Groups loaded creatives by role. Each list starts empty, never null, so callers can add or
 * iterate without checks. AdQueueItem fills only pod, with Master creatives whose sequence number
 * is 1.
 */
public class AdForms {

    /**
     * List of ad creatives that be should played sequentially as the main creative in the app: linear video or interstitial
     * If an array, can hold more than one VPAID, MRAID, tags can play child ads/creatives. The arrays create the "pod" to
     * be played instead of the advertisement as normal. Expectation from the developer: produce reasonable timings that
     * avoid the holes being created in the user experience (i.e. gaps where the ad doesn't show).
     */
    public ArrayList<CreativeProtocol> pod = new ArrayList<CreativeProtocol>();

    /**
     * List of ad creatives that will play as a buffer to cover the time between loading pod/buffet ads. This should at
     * the same contain more AD to avoid the “hole” when no content is shown.
     */
    public ArrayList<CreativeProtocol> buffet = new ArrayList<CreativeProtocol>();

    /**
     * List of ad creatives that will be layed out on screen over the video audio. For instance a banner or subtitles.
     */
    public ArrayList<CreativeProtocol> overlays = new ArrayList<CreativeProtocol>();

    /**
     * List of ad creatives that play on areas around the current content. For instance a big button in the area outside the
     * iframe containing the video.
     */
    public ArrayList<CreativeProtocol> companions = new ArrayList<CreativeProtocol>();
}
