/*
 * Connects the ad-network controller to a MoPub interstitial built by CyrenoInterstitial, which
 * talks to an ad server at primaryHost plus "/ads/adserver". adapterInit checks the configuration
 * and reads the host list. request() builds the interstitial lazily and loads it, and the MoPub
 * listener callbacks turn its results into the base class's success, error, click and dismissal
 * reports. When a load stalls or fails, the next alternate host is taken from the front of the
 * list and the ad is dropped, so the next request builds one for the new host.
 */
package com.cyreno.advertising;

import android.os.Build;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.CyrenoInterstitial;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MWMWXAdapter extends MWAdNetAdapter implements MoPubInterstitial.InterstitialAdListener {
    private CyrenoInterstitial ad;
    private String primaryHost;
    private ArrayList<String> alternateHosts;

    /**
     * Rebuilds alternateHosts from the "alternatehosts" array: a missing or non-array value leaves
     * it null, and an error part way through keeps the hosts read so far.
     */
    private void processAltHosts(JSONObject params) {
        JSONArray alt;
        String h;

        alternateHosts = null;
        alt = null;
        try {
            alt = params.getJSONArray("alternatehosts");
        } catch (Throwable e) { }

        if (alt != null) {
            alternateHosts = new ArrayList<String>();
            try {
                for (int i = 0; i < alt.length(); i++) {
                    h = alt.getString(i);
                    if (h != null) {
                        alternateHosts.add(h);
                    }
                }
            } catch (Throwable e) { }
        }
    }

    @Override
    public void adapterInit(JSONObject params) {
        netName = "MWX";

        // Only a missing netid or an old platform disables the adapter. A length other than 36, a
        // version mismatch or a missing primary host are just logged, and request() then falls
        // back to its built-in host.
        if (netID == null) {
            unusable = true;
            controller.logConfigError("Source=" + sourceName + ", netid is missing");
            return;
        }

        if (netID.length() != 36) {
            controller.logConfigError("netid may be the wrong length for source: " + sourceName);
        }

        if ((getSDKVersion()).equals("4.12.0.14") == false) {
            controller.logConfigError("Source=" + sourceName + ", sdk version mismatch " + getSDKVersion());
        }

        try {
            primaryHost = params.getString("primaryhost");
        }
        catch (Throwable e) {
            primaryHost = null;
        }

        if (primaryHost == null) {
            controller.logConfigError("Source=" + sourceName + ", primaryhost is missing");
        }

        // Below Jelly Bean the adapter is disabled before alternate hosts are read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            unusable = true;
            return;
        }

        processAltHosts(params);

        checkUnity();
    }

    /**
     * Reads the public static MBW_SDK_VERSION field of com.mopub.common.MoPub by reflection,
     * giving "Unknown" when the class or field is absent or unreadable.
     */
    @Override
    public String getSDKVersion() {
        String sdkVersion;
        Class mopub;
        Field version;

        sdkVersion = "Unknown";
        try {
            mopub = Class.forName("com.mopub.common.MoPub");
            version = mopub.getField("MBW_SDK_VERSION");
            sdkVersion = (String)version.get(mopub);
        } catch (Throwable e) { }

        return sdkVersion;
    }

    /**
     * Moves to the next alternate host when one remains and the network is up. It counts the
     * attempt, detaches and drops the current ad so its later callbacks no longer reach this
     * adapter, and reports an error. Returns whether a switch happened.
     */
    @Override
    public boolean preemptDeadman() {
        boolean switched;

        switched = false;

        if ((alternateHosts != null) && (alternateHosts.size() > 0) && controller.isNetAvail()) {
            attempts++;
            primaryHost = alternateHosts.get(0);
            alternateHosts.remove(0);
            log("switching to alternate host: " + primaryHost);

            if (ad != null) {
                ad.setInterstitialAdListener(null);
                ad = null;
            }

            requestError();

            switched = true;
        }

        return switched;
    }

    @Override
    public boolean startNet() {
        return true;
    }

    @Override
    public boolean request() {
        // Clears the creative ID of any earlier ad; readCreativeId sets it again for the new one.
        adID = null;

        // The interstitial is reused across requests and rebuilt only after a host switch has set
        // ad to null.
        if (ad == null) {
            if (primaryHost != null) {
                ad = new CyrenoInterstitial(activity, netID, primaryHost + "/ads/adserver");
            } else {
                ad = new CyrenoInterstitial(activity, netID, "api.adhost.example/ads/adserver");
            }

            ad.setInterstitialAdListener(this);
        }

        if (keywords != null) {
            ad.setKeywords(keywords);
        }

        ad.load();

        return true;
    }

    @Override
    public boolean isAdReady() {
        return ((ad == null) ? false : ad.isReady());
    }

    @Override
    public boolean display() {
        if (isAdReady()) {
            // The controller is told before showing, and a false from show() is returned as a
            // failed display.
            controller.setNoStartStop();
            if (ad.show()) {
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        log("onInterstitialLoaded");

        requestSuccess();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        log("onInterstitialFailed: " + errorCode);

        requestErrorMsg = errorCode.toString();

        // No-fill responses never rotate hosts; any other error moves to the next alternate host
        // when the network is up and one remains.
        if ( (errorCode != MoPubErrorCode.NETWORK_NO_FILL) && (errorCode != MoPubErrorCode.MBW_NO_CONTENT) &&
                controller.isNetAvail() &&
                (alternateHosts != null) && (alternateHosts.size() > 0) ) {

            primaryHost = alternateHosts.get(0);
            alternateHosts.remove(0);
            log("switching to alternate host: " + primaryHost);

            if (ad != null) {
                ad.setInterstitialAdListener(null);
                ad = null;
            }

            // retry right away only within 15 seconds of the request start
            if ((System.currentTimeMillis() - requestStartTime) < 15000L) {
                // request() as shown always returns true, so a retry inside the window skips the
                // error report; after 15 seconds the attempt is counted and the error reported
                // instead.
                if (request()) {
                    return;
                }
            }

            attempts++;
        }

        requestError();
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        reportClick();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        adDismissed();
    }

    @Override
    public void readCreativeId(String creativeId) {
        if (creativeId != null)
            log("creativeId=" + creativeId);

        // A null creative ID is stored too, so this always replaces the previous value.
        adID = creativeId;
    }

}
