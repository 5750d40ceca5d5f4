/*
 * Turns a record template into a concrete tracking URL for one event type and sends it. The
 * constructor stores the template, state and event type. formatTrackingURL substitutes the
 * {medium}, {rtype} and {txn_state} placeholders, taking the record type from
 * TrackingEventType.EVENT_MAPPING by the enum's ordinal. track formats the URL, passes it through
 * a TraceParameterBuilder and hands the result to OpenXServerConnection.fireAndForget.
 */
package com.elrilor.view.plugplay.networking.tracking;

import com.elrilor.view.plugplay.networking.parameters.TraceParameterBuilder;

import java.util.HashMap;

public class ACJBasicTracking {
    private String medium = "ma";
    private String mediumToken = "{medium}";
    private String recordToken = "{rtype}";
    private String stateToken = "{txn_state}";
    HashMap<String, String> TrackingEventDict = new HashMap<String, String>();

    private TrackingEventType.TrackingEventEnum trackingEventType;
    private String trackingMedium;
    private String trackingState;
    private String trackingURL;

    public ACJBasicTracking(String url, String transactionState, String medium, TrackingEventType.TrackingEventEnum eventType) {
        trackingMedium = medium;
        trackingState = transactionState;
        trackingURL = url;
        trackingEventType = eventType;
    }

    public TrackingEventType.TrackingEventEnum getTrackingEventType()  { return trackingEventType;}
    public void track() {
        String stringURL = formatTrackingURL();
        OpenXServerConnection.fireAndForget(new TraceParameterBuilder().appendBuilderParameters(stringURL));
    }

    public String formatTrackingURL() {
        String url = trackingURL;

        // String.replace substitutes every occurrence of a token, and a template that lacks a
        // token is left unchanged for it.
        url = url.replace(mediumToken, medium);
        // The lookup relies on EVENT_MAPPING listing codes in enum declaration order; for example
        // Impression has ordinal 1 and yields "ri".
        url = url.replace(recordToken, TrackingEventType.EVENT_MAPPING[trackingEventType.ordinal()]);
        url = url.replace(stateToken, trackingState);
        return url;
    }
}
