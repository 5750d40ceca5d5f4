/*
 * Checks the SDK's request-parameter code. It covers the OpenRTB-style JSON from AdCallParams and
 * the query strings from the geolocation, network, device-info and basic builders. It also covers
 * the ACJ URL from URLBuilder and the tracking URLs expanded from a RawACJTracking template. The
 * builders see permissions, the Android ID and the last known location through Robolectric
 * shadows. BFAConfiguration.init is called again after those shadows change. A key the publisher
 * supplies in the Hashtable stops a builder from adding its own detected value for that key.
 */
package com.elrilor.view.plugplay.networking.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.elrilor.view.plugplay.networking.urlBuilder.OpenXACJPathBuilder;
import com.elrilor.view.plugplay.networking.urlBuilder.URLBuilder;
import com.elrilor.view.plugplay.parser.RawACJTracking;
import com.elrilor.view.plugplay.networking.tracking.ACJBasicTracking;
import com.elrilor.view.plugplay.sdk.BFAConfiguration;
import com.elrilor.view.plugplay.utils.helpers.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParameterBuildersTest {
    /**
     * Hex MD5 and SHA-1 digests of the string abc, which the second test sets as the Android ID.
     */
    private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";
    private static final String SHA1_ABC = "a9993e364706816aba3e25717850c26c9cd0d89d";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void adCallParamsGiveTheOpenRTBJson() throws Exception {
        BFAConfiguration.init(app, null);
        JSONObject json = new AdCallParams().getJsonObject();
        // Default params produce none of the imp, user or app objects; each appears only once
        // something sets it.
        assertFalse(json.has("imp") || json.has("user") || json.has("app"));

        AdCallParams banner = new AdCallParams();
        banner.supportsMRAIDVersion1(true);
        // MRAID 1 alone gives api [3], the OpenRTB value for MRAID-1.
        assertEquals("[{\"banner\":{\"api\":[3]}}]", banner.getJsonObject().getJSONArray("imp").toString());

        AdCallParams params = new AdCallParams();
        params.isInterstitial(true);
        params.supportsMRAIDVersion1(true);
        params.supportsMRAIDVersion2(true);
        params.setUserBirthYear(1990);
        params.setUserGender(AdCallParams.Gender.FEMALE);
        params.setAppKeywords("puzzle");
        json = params.getJsonObject();
        // The interstitial adds instl 1, and both MRAID versions give api [3,5] (OpenRTB MRAID-1
        // and MRAID-2).
        assertEquals("[{\"instl\":1,\"banner\":{\"api\":[3,5]}}]", json.getJSONArray("imp").toString());
        // Gender FEMALE is written as "F", next to the birth year as yob.
        assertEquals("{\"yob\":1990,\"gender\":\"F\"}", json.getJSONObject("user").toString());
        assertEquals("{\"keywords\":\"puzzle\"}", json.getJSONObject("app").toString());
        JSONObject device = json.getJSONObject("device");
        assertEquals("Android", device.getString("os"));
        // devicetype 4 is what the builder reports for Robolectric's default device.
        assertEquals(4, device.getInt("devicetype"));
        assertEquals(Utils.SCREENWIDTH, device.getInt("w"));
        // Guards against the width check passing only because both sides are 0.
        assertTrue(Utils.SCREENWIDTH > 0);
    }

    @Test
    public void buildersAddDetectedValuesUnlessPublisherGaveThem() throws Exception {
        // This ID is the input to every did.* hash asserted below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
        BFAConfiguration.init(app, null);
        Hashtable<String, String> none = new Hashtable<>();
        // no permission: no location and no connection type (the Geocoder's address needs a location too)
        assertEquals("", new GeoLocationParameterBuilder(none).appendBuilderParameters(""));
        assertEquals("", new NetworkParameterBuilder(none).appendBuilderParameters(""));
        float density = app.getResources().getDisplayMetrics().density;
        // dd is the screen density, and the Android ID gives MD5 and SHA-1 digests; did.o1 carries
        // the same SHA-1 value as did.ai.sha1.
        assertEquals("dd=" + density + "&did.ai.md5=" + MD5_ABC + "&did.ai.sha1=" + SHA1_ABC + "&did.o1=" + SHA1_ABC,
                new DeviceInfoParameterBuilder(none).appendBuilderParameters(""));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-3.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        // init runs again so the builders see the granted permissions and the new location.
        BFAConfiguration.init(app, null);
        // lat and lon come from the GPS fix, and lt=1 is added with them.
        assertEquals("lat=40.5&lt=1&lon=-3.25",
                new GeoLocationParameterBuilder(none).appendBuilderParameters(""));
        // With ACCESS_NETWORK_STATE granted, Robolectric's default connection is reported as cell.
        assertEquals("net=cell", new NetworkParameterBuilder(none).appendBuilderParameters(""));

        Hashtable<String, String> publisher = new Hashtable<>();
        // Every key the detected values used is given a dummy value "x".
        for (String key : new String[] {"lat", "lon", "net", "dd", "did.o1"}) publisher.put(key, "x");
        // Once the publisher gives lat and lon, the builder adds nothing, lt included.
        assertEquals("", new GeoLocationParameterBuilder(publisher).appendBuilderParameters(""));
        assertEquals("", new NetworkParameterBuilder(publisher).appendBuilderParameters(""));
        // Only the device-info keys the publisher left out are added: both Android ID hashes.
        assertEquals("did.ai.md5=" + MD5_ABC + "&did.ai.sha1=" + SHA1_ABC, new DeviceInfoParameterBuilder(publisher).appendBuilderParameters(""));

        // the SDK's af stays; empty publisher values are left out
        BasicParameterBuilder basic = new BasicParameterBuilder();
        basic.parameters.put("af", "1");
        basic.parameters.put("c.age", "");
        basic.parameters.put("tp.mb.auid", "540021");
        // sp and sv come first, then af with the SDK's value 3,5 in place of the publisher's 1,
        // then the remaining publisher keys.
        assertEquals("sp=Android&sv=" + BFAConfiguration.SDK_VERSION + "&af=3,5&tp.mb.auid=540021", basic.appendBuilderParameters(""));
    }

    @Test
    public void urlBuilderAndTrackingTemplates() {
        ArrayList<ParameterBuilder> builders = new ArrayList<>();
        builders.add(new TraceParameterBuilder());
        // A Timeout outcome is encoded as br=t, and the other arguments become bp=150, bd=12 and
        // bt=1000, in that order.
        builders.add(new BidOutcomeParameterBuilder("ts1", "150", BidOutcomeParameterBuilder.BidOutcomeResult.Timeout, 12, 1000));
        BFAConfiguration.secureRequestsEnabled = false;
        // With secure requests off the URL uses http, and the second buildURL argument becomes
        // auid=7 ahead of the builders' parameters.
        assertEquals("http://h:1/ma/1.0/acj?auid=7&ts=ts1&br=t&bp=150&bd=12&bt=1000",
                new URLBuilder(new OpenXACJPathBuilder(), builders).buildURL("h:1", "7").fullURL());
        BFAConfiguration.secureRequestsEnabled = true;
        // With secure requests on the URL uses https, and without an ad unit argument no auid
        // parameter is written.
        assertEquals("https://h:1/ma/1.0/acj?ts=ts1&br=t&bp=150&bd=12&bt=1000",
                new URLBuilder(new OpenXACJPathBuilder(), builders).buildURL("h:1").fullURL());

        // The template's {medium}, {rtype} and {txn_state} placeholders expand to ma, each event's
        // type and the transaction state ts1. This gives four events, in the order rc, ri, rdf,
        // rr.
        ArrayList<ACJBasicTracking> trackings = new RawACJTracking("ts1", "x", "http://h/{medium}/{rtype}?ts={txn_state}&r={rtype}").trackingEventsForACJ();
        ArrayList<String> urls = new ArrayList<>();
        for (ACJBasicTracking tracking : trackings) urls.add(tracking.formatTrackingURL());
        assertEquals(Arrays.asList("http://h/ma/rc?ts=ts1&r=rc", "http://h/ma/ri?ts=ts1&r=ri", "http://h/ma/rdf?ts=ts1&r=rdf", "http://h/ma/rr?ts=ts1&r=rr"), urls);
    }
}
