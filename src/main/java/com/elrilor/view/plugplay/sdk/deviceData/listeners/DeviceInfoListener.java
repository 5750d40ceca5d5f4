/*
 * Device identifiers, screen density, carrier and permission checks, which DeviceInfoManager reads
 * from Android services.
 */
package com.elrilor.view.plugplay.sdk.deviceData.listeners;

public interface DeviceInfoListener {
    float getDeviceDensity();

    String getDeviceId();

    String getODIN1();

    String getDeviceMacAddress();

    String getCarrier();

    boolean isPermissionGranted(String permission);
}
