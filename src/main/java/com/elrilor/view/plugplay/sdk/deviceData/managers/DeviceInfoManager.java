/*
 * Answers each device query on demand from the Context given at creation, reading system services
 * afresh on every call with nothing cached. The identifier calls build on each other: getODIN1
 * hashes getDeviceId, and getDeviceMacAddress checks its permission through isPermissionGranted.
 */
package com.elrilor.view.plugplay.sdk.deviceData.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elrilor.view.plugplay.sdk.deviceData.listeners.DeviceInfoListener;
import com.elrilor.view.plugplay.utils.helpers.Utils;

/**
 * Device data from Android's own services.
 */
public class DeviceInfoManager implements DeviceInfoListener {

    private Context context;

    public DeviceInfoManager(Context context) {
        this.context = context;
    }

    @Override
    public float getDeviceDensity() {
        // The dp-to-pixel scale factor, e.g. 2.0 on a screen where 1dp covers 2 pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The ANDROID_ID; the parameter builder sends only its hashes.
     */
    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * ODIN-1 is the SHA-1 of the ANDROID_ID.
     */
    @Override
    public String getODIN1() {
        String deviceId = getDeviceId();
        // A null ANDROID_ID gives null instead of being hashed.
        return deviceId != null ? Utils.generateSHA1(deviceId) : null;
    }

    @Override
    public String getDeviceMacAddress() {
        // Checked first, so without ACCESS_WIFI_STATE the answer is null before WifiManager is
        // touched.
        if (!isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE)) return null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : null;
    }

    @Override
    public String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperatorName gives an empty string when no operator is known, e.g. with no
        // SIM, so callers see "" rather than null in that case.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    @Override
    public boolean isPermissionGranted(String permission) {
        // checkCallingOrSelfPermission also counts this app's own grants, so it works outside an
        // IPC call.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
