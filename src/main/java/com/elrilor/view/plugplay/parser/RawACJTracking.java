/*
 * Expands one record template into one ACJBasicTracking per TrackingEventEnum constant, all
 * sharing the same template, transaction state and medium.
 */
package com.elrilor.view.plugplay.parser;

import com.elrilor.view.plugplay.networking.tracking.ACJBasicTracking;
import com.elrilor.view.plugplay.networking.tracking.TrackingEventType;

import java.util.ArrayList;

public class RawACJTracking {
    String transactionState;
    String medium;
    String templateURL;
    private ArrayList<ACJBasicTracking> trackings = new ArrayList<ACJBasicTracking>();

    public RawACJTracking(String ts, String medium, String url) {
        transactionState = ts;
        this.medium = medium;
        templateURL = url;
    }

    /**
     * Each call appends a further full set to the same list and returns that list, so two calls
     * yield eight entries in enum order, starting with Click.
     */
    public ArrayList<ACJBasicTracking> trackingEventsForACJ() {

        TrackingEventType.TrackingEventEnum[] tEventTypes = TrackingEventType.TrackingEventEnum.values();

        for (int i = 0; i < tEventTypes.length; i++) {
            ACJBasicTracking acjBasicTracking = new ACJBasicTracking(templateURL, transactionState, medium,
                    tEventTypes[i]);
            trackings.add(acjBasicTracking);
        }
        return trackings;
    }
}
