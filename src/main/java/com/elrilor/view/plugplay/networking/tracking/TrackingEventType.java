/*
 * Maps each tracking event kind to the short record-type code placed in tracking URLs, indexed by
 * the enum's ordinal.
 */
package com.elrilor.view.plugplay.networking.tracking;

public class TrackingEventType {

    public static final String[] EVENT_MAPPING = {
            "rc",  // Click = 0
            "ri",  // Impression = 1
            "rdf",  // Default = 2
            "rr"  // Request = 3
    };


    /**
     * Adding or reordering constants shifts ordinals, so EVENT_MAPPING must change in step.
     */
    static public enum TrackingEventEnum {
        Click,
        Impression,
        Default,
        Request
    }

}
