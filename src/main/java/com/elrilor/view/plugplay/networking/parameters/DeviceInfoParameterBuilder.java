/*
 * Appends device details to an ad call URL: screen density, hashed device ID, ODIN1 and hashed MAC
 * address, all read from the device manager obtained through BFAManagersResolver. The device ID
 * and MAC address are appended only as MD5 and SHA-1 digests, never in raw form. Density and ODIN1
 * are skipped when the caller's params table already holds their keys or is null.
 */
package com.elrilor.view.plugplay.networking.parameters;

import android.text.TextUtils;

import com.elrilor.view.plugplay.sdk.BFAManagersResolver;
import com.elrilor.view.plugplay.sdk.deviceData.listeners.DeviceInfoListener;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.Hashtable;

public class DeviceInfoParameterBuilder extends ParameterBuilder {

    private String odin = "did.o1";
    private String detectedDeviceIdSha = "did.ai.sha1";
    private String detectedDeviceId = "did.ai.md5";
    private String deviceDensity = "dd";
    private String detectedMacAddressName = "did.ma.md5";
    private String detectedMacAddressShaName = "did.ma.sha1";

    public DeviceInfoParameterBuilder(Hashtable<String, String> parameters) {
        super();
        params = parameters;
    }

    public String appendBuilderParameters(String url) {
        String retUrl = url;

        DeviceInfoListener deviceManager = BFAManagersResolver.getInstance().getDeviceManager();

        // Without a device manager nothing is appended.
        if (deviceManager == null) return retUrl;

        // Skipped when params already holds "dd"; a null params table also suppresses density.
        if (params != null && !params.containsKey("dd")) {
            retUrl = Utils.appendQueryStringParameter(retUrl, deviceDensity, "" + deviceManager.getDeviceDensity());
        }

        String detectedDeviceIdValue = deviceManager.getDeviceId();

        // Detected ID
        if (!TextUtils.isEmpty(detectedDeviceIdValue)) {
            retUrl = Utils.appendQueryStringParameter(retUrl, detectedDeviceId, Utils.md5(detectedDeviceIdValue));
            retUrl = Utils.appendQueryStringParameter(retUrl, detectedDeviceIdSha, Utils.generateSHA1(detectedDeviceIdValue));
        }

        // ODIN1
        if (params != null && !params.containsKey("did.o1")) {
            String detectedODIN1 = deviceManager.getODIN1();
            if (detectedODIN1 != null && !detectedODIN1.equals("")) {
                retUrl = Utils.appendQueryStringParameter(retUrl, odin, deviceManager.getODIN1());
            }
        }

        // MAC Address
        String detectedMacAddress = deviceManager.getDeviceMacAddress();
        if (!TextUtils.isEmpty(detectedMacAddress)) {
            // Colon separators are removed before hashing, so "AA:BB:CC:DD:EE:FF" is hashed as
            // "AABBCCDDEEFF".
            detectedMacAddress = detectedMacAddress.replace(":", "");

            String macMd5 = Utils.md5(detectedMacAddress);
            retUrl = Utils.appendQueryStringParameter(retUrl, detectedMacAddressName, macMd5);

            String macSha = Utils.generateSHA1(detectedMacAddress);
            retUrl = Utils.appendQueryStringParameter(retUrl, detectedMacAddressShaName, macSha);
        }

        return retUrl;
    }
}
