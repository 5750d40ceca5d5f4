/*
 * Holds a tracking type and a tracking URL as public strings.
 */
package com.elrilor.view.plugplay.networking.tracking;

public class Tracking {
    public String trackingType;
    public String trackingURL;
}
