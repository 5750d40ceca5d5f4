package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.networking.tracking.TrackingManager;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creative in IAB format in use for displaying an ad.
 */
public class CreativeModel {
	private static String TAG = "CreativeModel";
	/**
	 * Defaults are Master with sequence number 0. AdQueueItem only pods Master creatives with
	 * sequence 1, so sequenceNumber must be set for a creative to enter the pod.
	 */
	public DisplayType displayType = DisplayType.Master;
	public int sequenceNumber = 0;
	public int width = 0;
	public int height = 0;
	/**
	 * Key/value data describing the creative.
	 * TODO: define the actual dataModel for this / make it a proxy object for the hashmap?
	 */
	public HashMap<String, String> creativeData = new HashMap<String, String>();

	public enum DisplayType {
		Master, Overlay, Companion,
	}
	public HashMap<TrackingEvent_NEW.Events, ArrayList<String>> trackingURLs = new HashMap<TrackingEvent_NEW.Events, ArrayList<String>>();
	private TrackingManager trackingManager;
	public CreativeModel(TrackingManager trackingManager) {
		this.trackingManager = trackingManager;
	}

	/**
	 * Replaces any URL list already registered for the event. Lists are not merged.
	 */
	public void registerTrackingEvent(TrackingEvent_NEW.Events event, ArrayList<String> urls) {
		this.trackingURLs.put(event, urls);
	}

	public void trackEvent(TrackingEvent_NEW.Events event) {
		trackEventNamed(event);
	}

    /**
     * An event with no registered URLs is only logged, and nothing fires.
     */
    public void trackEventNamed(TrackingEvent_NEW.Events event) {
        ArrayList<String> trackingurls = trackingURLs.get(event);
        if (trackingurls != null) {
			trackingManager.fireEventTrackingURLs(trackingurls);
        } else {
            BFALogger.debug(TAG, "Event" + event + " not found");
        }
    }
}
