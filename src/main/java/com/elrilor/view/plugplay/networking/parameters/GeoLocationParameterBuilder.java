/*
 * Appends location details to an ad call URL from the location manager obtained through
 * BFAManagersResolver. Latitude, longitude and the location source are added only when the device
 * manager reports ACCESS_FINE_LOCATION as granted, while country, city, state and zip are added
 * regardless of that permission. Each value is skipped when the caller's params table already
 * holds its key, when that table is null, or when the detected value is null or empty. Each helper
 * receives the URL and returns the extended one, and appendBuilderParameters chains them in order.
 */
package com.elrilor.view.plugplay.networking.parameters;

import com.elrilor.view.plugplay.sdk.BFAManagersResolver;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.DeviceInfoListener;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.LocationListener;
import com.elrilor.view.plugplay.utils.helpers.Utils;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.Hashtable;

public class GeoLocationParameterBuilder extends ParameterBuilder {

    private String state = "stt";
    private String zip = "zip";
    private String city = "cty";
    private String country = "cnt";
    private String latitudeString = "lat";
    private String longitudeString = "lon";
    private String locationSource = "lt";
    private String gps = "1";
    private String IPAddress = "2";
    private String UserRegistration = "3";

    public GeoLocationParameterBuilder(Hashtable<String, String> parameters) {
        params = parameters;
    }

    public String appendBuilderParameters(String url) {
        String retUrl = url;

        LocationListener locationManager = BFAManagersResolver.getInstance().getLocationManager();
        DeviceInfoListener deviceManager = BFAManagersResolver.getInstance().getDeviceManager();

        // Without a location manager nothing is appended, not even country, city, state or zip.
        if (locationManager == null) return retUrl;

        // A missing device manager is treated like a denied permission: coordinates are skipped
        // and only the log line is written.
        if (deviceManager != null && deviceManager.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION")) {
            retUrl = setLocation(retUrl, locationManager);
        } else {
            BFALogger.info("GeoLocationParameterBuilder", "Either LocationManager is not initialized or android.permission.ACCESS_FINE_LOCATION is not defined");
        }

        // Add location details to ad call
        retUrl = setCountryParam(retUrl, locationManager);
        retUrl = setCityParam(retUrl, locationManager);
        retUrl = setStateParam(retUrl, locationManager);
        retUrl = setZipParam(retUrl, locationManager);

        return retUrl;
    }

    /**
     * The zip, state, country and city helpers share one pattern: a key already present in params
     * wins, and otherwise a non-empty detected value is appended under the short key.
     */
    private String setZipParam(String url, LocationListener locationManager) {
        if (params != null && !params.containsKey("zip")) {
            String autoDetectedValue = locationManager.getZipCode();
            if (autoDetectedValue != null && !autoDetectedValue.equals("")) {
                url = Utils.appendQueryStringParameter(url, zip, autoDetectedValue);
            }
        }
        return url;
    }

    private String setStateParam(String url, LocationListener locationManager) {
        if (params != null && !params.containsKey("stt")) {
            String autoDetectedValue = locationManager.getState();
            if (autoDetectedValue != null && !autoDetectedValue.equals("")) {
                url = Utils.appendQueryStringParameter(url, state, autoDetectedValue);
            }
        }
        return url;
    }

    private String setCountryParam(String url, LocationListener locationManager) {
        if (params != null && !params.containsKey("cnt")) {
            String autoDetectedValue = locationManager.getCountry();
            if (autoDetectedValue != null && !autoDetectedValue.equals("")) {
                url = Utils.appendQueryStringParameter(url, country, autoDetectedValue);
            }
        }
        return url;
    }

    private String setCityParam(String url, LocationListener locationManager) {
        if (params != null && !params.containsKey("cty")) {
            String autoDetectedValue = locationManager.getCity();
            if (autoDetectedValue != null && !autoDetectedValue.equals("")) {
                url = Utils.appendQueryStringParameter(url, city, autoDetectedValue);
            }
        }
        return url;
    }

    /**
     * Each coordinate gets one retry: when the first read is null, resetLocation is called and the
     * value is read again, and a second null leaves that coordinate out.
     */
    private String setLocation(String url, LocationListener locationManager) {
        if (params != null && !params.containsKey("lat")) {
            Double autoDetectedLatitude = locationManager.getLatitude();
            if (autoDetectedLatitude == null) {
                // try reset one more time
                locationManager.resetLocation();
                autoDetectedLatitude = locationManager.getLatitude();
            }

            if (autoDetectedLatitude != null) {
                url = Utils.appendQueryStringParameter(url, latitudeString, String.valueOf(autoDetectedLatitude.doubleValue()));
                // The source "lt=1" is appended only together with latitude, so a caller-supplied
                // "lat" key also suppresses the source.
                url = Utils.appendQueryStringParameter(url, locationSource, gps);
            }
        }

        // Longitude is checked on its own, so a URL can carry lat without lon when only the
        // longitude reads fail, and this block can call resetLocation a second time.
        if (params != null && !params.containsKey("lon")) {
            Double autoDetectedLongtitude = locationManager.getLongtitude();
            if (autoDetectedLongtitude == null) {
                // try reset one more time
                locationManager.resetLocation();
                autoDetectedLongtitude = locationManager.getLongtitude();
            }

            if (autoDetectedLongtitude != null) {
                url = Utils.appendQueryStringParameter(url, longitudeString, String.valueOf(autoDetectedLongtitude.doubleValue()));
            }
        }
        return url;
    }
}
