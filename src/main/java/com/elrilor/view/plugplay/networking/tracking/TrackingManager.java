/*
 * Eagerly created singleton that sends each url of the given list, in list order, through
 * Utils.sendTrackingEvents.
 */
package com.elrilor.view.plugplay.networking.tracking;

import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.ArrayList;

/**
 * Fires tracking urls, each as a fire-and-forget GET.
 */
public class TrackingManager {

    private static TrackingManager ourInstance = new TrackingManager();

    public static TrackingManager getInstance() {
        return ourInstance;
    }

    private TrackingManager() {
    }

    /**
     * A null list throws; an empty list sends nothing.
     */
    public void fireEventTrackingURLs(ArrayList<String> urls) {
        for (String url : urls) {
            Utils.sendTrackingEvents(url);
        }
    }
}
