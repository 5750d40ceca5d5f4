/*
 * Eager singleton that stores the device, location and network managers behind their listener
 * interfaces. prepareManagers is package-private and is reached through BFAConfiguration.init. It
 * creates all three at once, and calling it again replaces them with new instances.
 */
package com.elrilor.view.plugplay.sdk;

import android.content.Context;

import com.elrilor.view.plugplay.sdk.deviceData.listeners.AdTruthListener;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.DeviceInfoListener;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.LocationListener;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.NetworkListener;
import com.elrilor.view.plugplay.sdk.deviceData.managers.DeviceInfoManager;
import com.elrilor.view.plugplay.sdk.deviceData.managers.LocationInfoManager;
import com.elrilor.view.plugplay.sdk.deviceData.managers.NetworkInfoManager;

/**
 * Holds the device, location and network managers that BFAConfiguration.init creates; each getter
 * answers null before that.
 */
public class BFAManagersResolver {

    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static BFAManagersResolver ourInstance = new BFAManagersResolver();

    /**
     * Typed as the listener interfaces, so callers depend only on those methods.
     */
    private DeviceInfoListener deviceManager;
    private LocationListener locationManager;
    private NetworkListener networkManager;

    public static BFAManagersResolver getInstance() {
        return ourInstance;
    }

    private BFAManagersResolver() {
    }

    /**
     * init passes the application context here, so the managers hold that context rather than an
     * activity's.
     */
    void prepareManagers(Context context) {
        deviceManager = new DeviceInfoManager(context);
        locationManager = new LocationInfoManager(context);
        networkManager = new NetworkInfoManager(context);
    }

    public DeviceInfoListener getDeviceManager() {
        return deviceManager;
    }

    public LocationListener getLocationManager() {
        return locationManager;
    }

    public NetworkListener getNetworkManager() {
        return networkManager;
    }

    /**
     * AdTruth needs a third-party SDK that the app does not hold, so there is no manager.
     */
    public AdTruthListener getAdTruthManager() {
        return null;
    }
}
