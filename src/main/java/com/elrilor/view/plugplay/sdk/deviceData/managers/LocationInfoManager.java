/*
 * Caches one location and its address, taken at construction and again on each resetLocation; the
 * getters only read that cache. resetLocation clears both fields first, so a failed refresh leaves
 * nulls, never stale data. Latitude and longitude come from the location, and country, city, state
 * and zip from the first Geocoder address. Each getter returns null when its source is missing.
 */
package com.elrilor.view.plugplay.sdk.deviceData.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.elrilor.view.plugplay.sdk.deviceData.listeners.LocationListener;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's last known location, and its address through the Geocoder.
 */
public class LocationInfoManager implements LocationListener {

    private static String TAG = "LocationInfoManager";
    private Context context;
    private Location location;
    private Address address;

    public LocationInfoManager(Context context) {
        this.context = context;
        // Filled at construction, so the getters work at once, but the values age until
        // resetLocation is called again.
        resetLocation();
    }

    @Override
    public Double getLatitude() {
        return location != null ? location.getLatitude() : null;
    }

    @Override
    public Double getLongtitude() {
        return location != null ? location.getLongitude() : null;
    }

    /**
     * Takes the first last known location among the enabled providers; nothing without a location
     * permission.
     */
    @Override
    public void resetLocation() {
        location = null;
        address = null;
        // Either the fine or the coarse permission is enough; with neither, the cleared fields
        // stay null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        // getProviders(true) lists only enabled providers. The first one with a cached fix wins,
        // even if a later provider holds a newer fix.
        for (String provider : locationManager.getProviders(true)) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) break;
        }
        // Geocoder.isPresent skips devices without a geocoding backend. getFromLocation is
        // synchronous and may use the network on the caller's thread.
        if (location != null && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) address = addresses.get(0);
            } catch (IOException e) {
                // An IO failure only costs the address; the location is kept.
                BFALogger.warn(TAG, "Geocoder failed: " + e.getMessage());
            }
        }
    }

    @Override
    public String getCountry() {
        // getCountryCode gives the two-letter code, e.g. "US", not the country's name.
        return address != null ? address.getCountryCode() : null;
    }

    @Override
    public String getCity() {
        return address != null ? address.getLocality() : null;
    }

    @Override
    public String getState() {
        return address != null ? address.getAdminArea() : null;
    }

    @Override
    public String getZipCode() {
        return address != null ? address.getPostalCode() : null;
    }
}
