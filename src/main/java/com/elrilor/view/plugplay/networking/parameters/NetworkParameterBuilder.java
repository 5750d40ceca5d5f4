/*
 * Appends the mobile carrier and the connection type to an ad call URL, using the device and
 * network managers obtained through BFAManagersResolver. The carrier needs only a device manager.
 * The connection type also needs a network manager and the ACCESS_NETWORK_STATE permission
 * reported by the device manager. Both are skipped when the caller's params table holds their key
 * or is null.
 */
package com.elrilor.view.plugplay.networking.parameters;

import com.elrilor.view.plugplay.sdk.BFAManagersResolver;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.DeviceInfoListener;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.NetworkListener;
import com.elrilor.view.plugplay.utils.helpers.Utils;
import com.elrilor.view.plugplay.utils.logger.BFALogger;

import java.util.Hashtable;

public class NetworkParameterBuilder extends ParameterBuilder {

    private String networkConnection = "net";
    private String mobileCarrier = "crr";

    public NetworkParameterBuilder(Hashtable<String, String> parameters) {
        params = parameters;
    }

    public String appendBuilderParameters(String url) {
        String retUrl = url;

        DeviceInfoListener deviceManager = BFAManagersResolver.getInstance().getDeviceManager();
        NetworkListener networkManager = BFAManagersResolver.getInstance().getNetworkManager();

        // The carrier is appended only when the detected value is non-null and non-empty.
        if (deviceManager != null && params != null && !params.containsKey("crr")) {
            String autoDetectedValue = deviceManager.getCarrier();
            if (autoDetectedValue != null && !autoDetectedValue.equals("")) {
                retUrl = Utils.appendQueryStringParameter(retUrl, mobileCarrier, autoDetectedValue);
            }
        }

        // setNetworkParams is reached even when deviceManager is null; it then skips the type and
        // only logs.
        if (networkManager != null) {
            retUrl = setNetworkParams(retUrl, deviceManager, networkManager);
        }

        return retUrl;
    }

    private String setNetworkParams(String url, DeviceInfoListener deviceManager, NetworkListener networkManager) {
        // Check Permission
        if (deviceManager != null && deviceManager.isPermissionGranted("android.permission.ACCESS_NETWORK_STATE")) {
            url = setNetworkType(url, networkManager);
        } else {
            BFALogger.info("GeoLocationParameterBuilder", "Either LocationManager is not initilied or android.permission.ACCESS_NETWORK_STATE is not defined");
        }

        return url;
    }

    private String setNetworkType(String url, NetworkListener networkManager) {
        if (params != null && !params.containsKey("net")) {
            UserParameters.OXMConnectionType autoDetectedValue = networkManager.getConnectionType();
            // Only WIFI and CELL produce a value ("wifi" or "cell"); any other connection type, or
            // null, leaves net off the URL.
            if (autoDetectedValue == UserParameters.OXMConnectionType.WIFI) {
                url = Utils.appendQueryStringParameter(url, networkConnection, "wifi");
            } else if (autoDetectedValue == UserParameters.OXMConnectionType.CELL) {
                url = Utils.appendQueryStringParameter(url, networkConnection, "cell");
            }
        }

        return url;
    }
}
