package com.elrilor.view.plugplay.sdk.deviceData.listeners;

public interface LocationListener {
    /**
     * Null while no location is known.
     */
    Double getLatitude();

    /**
     * Null whenever getLatitude is null.
     */
    Double getLongtitude();

    /**
     * Reads the last known location (and its address) again.
     */
    void resetLocation();

    /**
     * These address fields are null until a Geocoder address is found.
     */
    String getCountry();

    String getCity();

    String getState();

    String getZipCode();
}
