package com.elrilor.view.plugplay.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elrilor.view.plugplay.sdk.deviceData.listeners.SDKInitListener;
import com.elrilor.view.plugplay.utils.helpers.Utils;

/**
 * The SDK's configuration, filled from a Context by init. ADID and isLimitAdTrackingEnabled have
 * no source in the app (no advertising id service) and stay unset.
 */
public class BFAConfiguration {

    public static final String SDK_VERSION = "1.0";
    public static String userAgent;
    public static String ADID;
    public static boolean isLimitAdTrackingEnabled;
    public static String traceOwner;
    public static String traceID;
    /**
     * https by default; a run against a local server turns it off.
     */
    public static boolean secureRequestsEnabled = true;

    private static String appName;
    private static String packageName;

    public static String getAppName() {
        return appName;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Fills the configuration and the device fields of Utils, creates the managers, then tells the
     * listener (may be null).
     */
    public static void init(Context context, SDKInitListener listener) {
        // The managers keep this context, so an Activity passed in is not retained.
        Context appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
        appName = String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
        // May be null; requests then go without a User-Agent header.
        userAgent = System.getProperty("http.agent");

        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        Configuration configuration = appContext.getResources().getConfiguration();
        Utils.SCREENWIDTH = metrics.widthPixels;
        Utils.SCREENHEIGHT = metrics.heightPixels;
        // 600dp smallest width is the split, e.g. a 360dp device is a "Phone".
        Utils.DEVICE_TYPE = configuration.smallestScreenWidthDp >= 600 ? "Tablet" : "Phone";
        Utils.USER_LOCALE = configuration.locale;
        // Without READ_PHONE_STATE, IMEI keeps whatever value it had before.
        if (appContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Utils.IMEI = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        // Runs before the listener, so onSDKInit can already use the managers.
        BFAManagersResolver.getInstance().prepareManagers(appContext);

        if (listener != null) {
            listener.onSDKInit();
        }
    }
}
