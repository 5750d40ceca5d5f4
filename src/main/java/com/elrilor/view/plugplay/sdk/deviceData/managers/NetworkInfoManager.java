/*
 * Maps the active network to a UserParameters connection type on every call, with no caching.
 */
package com.elrilor.view.plugplay.sdk.deviceData.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrilor.view.plugplay.networking.parameters.UserParameters;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.NetworkListener;

/**
 * The active connection's type from the ConnectivityManager.
 */
public class NetworkInfoManager implements NetworkListener {

    private Context context;

    public NetworkInfoManager(Context context) {
        this.context = context;
    }

    @Override
    public UserParameters.OXMConnectionType getConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A missing ConnectivityManager, no active network, or a network not yet connected all
        // count as OFFLINE.
        if (info == null || !info.isConnected()) return UserParameters.OXMConnectionType.OFFLINE;
        // Only WIFI and MOBILE get their own types; any other type, such as Ethernet or Bluetooth,
        // becomes UNKNOWN.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return UserParameters.OXMConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return UserParameters.OXMConnectionType.CELL;
            default:
                return UserParameters.OXMConnectionType.UNKNOWN;
        }
    }
}
