/*
 * Base class for ad network adapters. It configures one ad source from a JSON params object and
 * decides whether that source may run on this device, user, locale and country. It then drives the
 * request and display lifecycle, which subclasses fill in by overriding the no-op hooks at the
 * bottom. init parses the params, calls adapterInit and then verifyAdapter, and each of these can
 * set unusable. preRequest arms a dead-man timer on the controller's handler and calls request().
 * The subclass later reports requestSuccess or requestError, which hop to the main thread, clear
 * the timer and notify the controller. Flags such as requestInProgress, inPrerequest and
 * errorReceived are shared across these calls and assume one request at a time.
 */
package com.cyreno.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MWAdNetAdapter {
    protected final String TAG="MWAdNetAdapter";
    /**
     * Checked by preRequest, preDisplay, requestSuccess, requestError and adExpired. This class
     * only ever lowers it, through disableAdapter or by running out of attempts, and never sets it
     * true.
     */
    public boolean enabled;
    /**
     * Raised by processParams, verifyAdapter and checkUnity when the source must not be used.
     * processInGeo is the only place that lowers it again, and only to undo its own provisional
     * value when the country matches.
     */
    public boolean unusable;

    protected String netName;
    protected String netID;
    protected String zoneID;
    protected String requestErrorMsg;
    protected boolean wifi;
    protected boolean tablet;
    protected boolean phone;
    protected ArrayList<MWAdNetTier> tiers;
    /**
     * Successful fills, incremented in requestSuccess only while the adapter is enabled.
     */
    protected int fills;
    /**
     * Zero means no daily cap. Otherwise the cap is compared with savedDailyDisplays plus this
     * session's displays.
     */
    protected int dailyCap;
    /**
     * Displays already persisted for today before this session started. It is loaded once in
     * verifyAdapter and never changed afterwards.
     */
    protected int savedDailyDisplays;
    /**
     * Zero means no session cap. Otherwise adDismissed compares it with displays.
     */
    protected int sessionCap;
    protected double priceFloor;
    protected int requiredLevel;
    protected boolean backup;
    protected boolean bidder;
    protected boolean nativeAds;
    protected int requests;
    protected int displays;
    /**
     * Remaining error budget, defaulting to 2. Each requestError outside test mode decrements it,
     * and once it drops below 1 the adapter is disabled.
     */
    protected int attempts;
    protected int firstLookWeight;
    protected int firstLookWeightLimit;
    /**
     * True only while preRequest is inside request(), so that a requestError raised during that
     * call is deferred until preRequest has finished.
     */
    protected boolean inPrerequest;
    protected boolean requestInProgress;
    /**
     * Set by requestError so that preRequest can tell the request has already failed.
     */
    protected boolean errorReceived;
    protected Activity activity;
    protected boolean testMode;
    protected JSONObject adapterParams;
    protected int adType;
    protected String adID;
    protected String keywords;
    protected String sourceName;
    protected boolean rewarded;
    /**
     * Stamped in preRequest just before request(). responseTime is measured from it in
     * requestSuccess and requestError.
     */
    protected long requestStartTime;
    protected long responseTime;
    protected long displayTime;
    protected long dismissTime;
    protected boolean clicked;
    protected boolean dismissed;
    protected boolean banners;
    protected boolean inGeo;
    protected MWAdNetTier activeTier;
    protected MWAdNetController controller;
    protected static boolean amazonConfigured = false;

    public boolean isInGeo() {
        return inGeo;
    }

    /**
     * Order matters here. processParams runs first so adapterInit sees the parsed fields.
     * verifyAdapter runs last because it needs netName, which processParams never sets, so the
     * subclass must set it (for example in adapterInit) or the source is marked unusable.
     */
    protected final void init(MWAdNetController c, Activity act, JSONObject params, boolean test) {
        controller = c;
        activity = act;
        testMode = test;
        adapterParams = params;
        processParams(params);
        adapterInit(params);
        if (netID != null)
            log("   netid="+netID);
        verifyAdapter();
        requestErrorMsg = "No Ad";
    }

    /**
     * Only logs when the controller's static logging flag is on. Every line goes out at error
     * level, prefixed with netName when it is known.
     */
    protected final void log(String s) {
        if (MWAdNetController.logging) {
            if (netName != null)
                Log.e("MWAdNetAdapter", netName + ":" + sourceName + ": " + s);
            else
                Log.e("MWAdNetAdapter", sourceName + ": " + s);
        }
    }

    /**
     * Creates the list lazily and ignores a tier that is already present (matched with equals), so
     * repeated adds are harmless.
     */
    protected void addTier(MWAdNetTier t) {
        if (tiers == null)
            tiers = new ArrayList<MWAdNetTier>();
        if (tiers.contains(t) == false)
            tiers.add(t);
    }

    /**
     * Does nothing when no tier was ever added.
     */
    protected void removeTier(MWAdNetTier t) {
        if (tiers != null)
            tiers.remove(t);
    }

    /**
     * Removing a callback that is not posted has no effect, so callers can clear unconditionally.
     * Failures from the handler are printed and swallowed.
     */
    protected final void clearDeadMan() {
        log("clearDeadman");
        if (controller != null) {
            try {
                if (controller.getHandler() != null)
                    controller.getHandler().removeCallbacks(DeadManTask);
            }
            catch (Throwable t) {t.printStackTrace();}
        }
    }

    /**
     * Backup sources get twice the controller's deadmanTime, so 10000 ms becomes 20000 ms. Nothing
     * pending is cleared first; preRequest calls this once per request, and the requestInProgress
     * check there prevents overlapping requests.
     */
    protected final void setDeadMan() {
        log("setDeadMan");
        if (controller != null && controller.getHandler() != null) {
            if (backup)
                controller.getHandler().postDelayed(DeadManTask, controller.deadmanTime * 2);
            else
                controller.getHandler().postDelayed(DeadManTask, controller.deadmanTime);
        }
    }

    /**
     * Replaces any pending timer with one half of deadmanTime from now, whatever the backup flag
     * is. For example, 10000 ms gives a 5000 ms deadline.
     */
    protected final void extendDeadMan() {
        log("extendDeadMan");
        clearDeadMan();
        if (controller != null && controller.getHandler() != null)
            controller.getHandler().postDelayed(DeadManTask, controller.deadmanTime / 2);
    }

    /**
     * Checks run in order and stop at the first failure. The device-class test uses the
     * controller-wide tablet flag against this source's phone and tablet params.
     */
    protected final void verifyAdapter() {
        if (sourceName == null || netName == null) {
            unusable = true;
            controller.logConfigError("Adapter is missing source or net name");
            return;
        }

        if (controller.isNetDisabled(netName)) {
            unusable = true;
            log("Disabled by Disable param");
            return;
        }

        if (!tablet && MWAdNetController.tablet) {
            unusable = true;
            log("disabled on tablet");
            return;
        }
        if (!phone && !MWAdNetController.tablet) {
            unusable = true;
            log("disabled on phone");
            return;
        }

        // The daily cap is skipped in test mode. On a new day the persisted counter is reset to 0;
        // otherwise it is loaded. For example, with dailycap 5 and 5 saved displays the source is
        // unusable for the rest of the day.
        if (dailyCap > 0 && !testMode) {
            try {
                // The key is sourceName plus a fixed suffix, so sources with the same name share
                // one counter. Preference errors are swallowed and leave savedDailyDisplays at its
                // previous value.
                SharedPreferences prefs = activity.getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
                if (this.controller.getNewDay()) {
                    savedDailyDisplays = 0;
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt(sourceName + "ADailyDisplays", 0);
                    edit.commit();
                }
                else {
                    savedDailyDisplays = prefs.getInt(sourceName + "ADailyDisplays", 0);
                }
            }
            catch (Throwable t) {}
            if (savedDailyDisplays >= dailyCap) {
                unusable = true;
                log("daily cap met");
            }
        }
    }

    /**
     * Marks the source unusable when the controller reports both its unity flag and the
     * always-finish-activities option.
     */
    protected void checkUnity() {
        if (controller.unity && controller.alwaysFinishActivitiesOptionEnabled) {
            log("disabled, Unity and don't keep activities");
            unusable = true;
        }
    }

    /**
     * Writes the day's total rather than an increment. With 3 saved and 2 session displays it
     * stores 5. savedDailyDisplays itself is not changed, so repeated writes do not double count.
     */
    private void updateDailyDisplays() {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("MWAds2", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(sourceName + "ADailyDisplays", savedDailyDisplays + displays);
            edit.commit();
        }
        catch (Throwable t) {}
    }

    /**
     * A missing or non-integer key yields defaultVal. A negative value is logged as a config error
     * but is still returned.
     */
    protected int getPositiveIntParam(JSONObject jo, String s, int defaultVal) {
        int i;
        try {
            i=jo.getInt(s);
            if (i < 0)
                controller.logConfigError("negative value for " + s + " in Source:" + sourceName);
        }
        catch (Throwable t) {i=defaultVal;}
        return i;
    }

    /**
     * Does nothing when the country is unknown. processParams handles ingeo first, so inGeo
     * already reflects it here, and having both lists is rejected. Matching ignores case, and
     * entries that are not strings are skipped.
     */
    protected final void processExGeo(JSONArray jArray) {
        String country = controller.getAdParams().getCountry();
        if (country == null)
            return;
        if (inGeo) {
            controller.logConfigError("cannot have exgeo with ingeo for Source: " + sourceName);
            return;
        }
        for (int i=0; i<jArray.length(); i++) {
            try {
                String s = jArray.getString(i);
                if (s.equalsIgnoreCase(country)) {
                    unusable = true;
                    log("exgeo: unusable in current country: "+country);
                    return;
                }
            }
            catch (Throwable t) {}
        }
    }

    /**
     * The source starts unusable, and only a case-insensitive country match makes it usable again.
     * An empty list leaves it unusable and logs a config error. An unknown country skips the whole
     * check, leaving inGeo false.
     */
    protected final void processInGeo(JSONArray jArray) {
        String country = controller.getAdParams().getCountry();
        if (country == null)
            return;
        inGeo = true;
        unusable = true;
        if (jArray.length() == 0) {
            controller.logConfigError("ingeo contains no countries in Source:" + sourceName);;
            return;
        }
        for (int i=0; i<jArray.length(); i++) {
            try {
                String s = jArray.getString(i);
                if (s.equalsIgnoreCase(country)) {
                    unusable = false;
                    return;
                }
            }
            catch (Throwable t) {}
        }
        log("ingeo: not useable in current country: "+country);
    }

    /**
     * An empty list means no restriction. If the user's gender is unknown, the source is disabled.
     * Non-matching M or F entries pass silently, while any other value is logged as a config
     * error. With ["F"] and a user gender of "m", the loop ends without a match and the source is
     * unusable.
     */
    protected final void processGender(JSONArray jArray) {
        if (jArray.length() == 0)
            return;
        String userGender = controller.mwGender;
        if (userGender == null) {
            unusable = true;
            log("disabled, user gender unknown");
            return;
        }
        for (int i=0; i<jArray.length(); i++) {
            try {
                String s = jArray.getString(i);
                if (s.equalsIgnoreCase(userGender))
                    return;
                if (s.equalsIgnoreCase("M") || s.equalsIgnoreCase("F")) {

                }
                else {
                    controller.logConfigError(sourceName + ": invalid gender value");
                }
            }
            catch (Throwable t) {}
        }
        unusable = true;
        log("disabled, gender does not match");
    }

    /**
     * Same pattern as processGender. Only the four listed ranges are accepted as valid config
     * values, and a match is a case-insensitive exact string match.
     */
    protected final void processAgeRange(JSONArray jArray) {
        if (jArray.length() == 0)
            return;
        String userAgeRange = controller.mwAgeRange;
        if (userAgeRange == null) {
            unusable = true;
            log("disabled, user age range unknown");
            return;
        }
        for (int i=0; i<jArray.length(); i++) {
            try {
                String s = jArray.getString(i);
                if (s.equalsIgnoreCase(userAgeRange))
                    return;
                if (s.equalsIgnoreCase("18-34") || s.equalsIgnoreCase("35-44") || s.equalsIgnoreCase("45-55") || s.equalsIgnoreCase("56+")) {

                }
                else {
                    controller.logConfigError(sourceName + ": invalid agerange value");
                }
            }
            catch (Throwable t) {}
        }
        unusable = true;
        log("disabled, age range does not match");
    }

    /**
     * Compares the entries with the default locale's language code, case-insensitively. If no
     * entry matches, the source is disabled.
     */
    protected final void processLanguage(JSONArray jArray) {
        if (jArray.length() == 0)
            return;
        String language = null;
        try {language=Locale.getDefault().getLanguage();}catch (Throwable t) {}
        if (language == null) {
            unusable = true;
            log("disabled, language unknown");
            return;
        }
        for (int i=0; i<jArray.length(); i++) {
            try {
                String s = jArray.getString(i);
                if (s.equalsIgnoreCase(language))
                    return;
            }
            catch (Throwable t) {}
        }
        unusable = true;
        log("disabled, language does not match");
    }

    /**
     * Uses exact, case-sensitive equality with getSDKVersion. This runs during processParams,
     * before adapterInit, so a subclass override must not depend on state set in adapterInit.
     */
    protected final void processDisableSDK(JSONArray jArray) {
        for (int i=0; i<jArray.length(); i++) {
            try {
                String s = jArray.getString(i);
                if (s.equals(getSDKVersion())) {
                    unusable = true;
                    log("disable sdk for version "+s);
                    return;
                }
            }
            catch (Throwable t) {}
        }
    }
    
    /**
     * Returns null on any failure, which makes parseKeywords drop the av placeholder.
     */
    private String getAppVersion() {
        String version=null;
        try {
            String s = activity.getPackageName();
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(s, 0);
            version=pInfo.versionName;
        }
        catch (Exception e) {}
        return version;
    }

    /**
     * Splits on commas; StringTokenizer skips empty tokens. Tokens that begin with a placeholder
     * are replaced by the device value, and any text after the placeholder is dropped. Other
     * tokens are copied as they are. For example, "h:%d,foo" on a 1920-pixel-high screen gives
     * "h:1920,foo".
     */
    private String parseKeywords(String orig) {
        DisplayMetrics d = activity.getResources().getDisplayMetrics();
        StringTokenizer st = new StringTokenizer(orig,",");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            String s=st.nextToken();
            if (s.startsWith("h:%d")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("h:"+d.heightPixels);
            }
            else if (s.startsWith("w:%d")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("w:"+d.widthPixels);
            }
            else if (s.startsWith("bundle:%s")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("bundle:"+activity.getPackageName());
            }
            else if (s.startsWith("idfa:%s")) {
                // The idfa token is omitted entirely when the controller has no advertising ID.
                if (controller.deviceAdvertisingID != null) {
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append("idfa:" + controller.deviceAdvertisingID);
                }
            }
            else if (s.startsWith("osv:%s")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("osv:"+ Build.VERSION.RELEASE);
            }
            else if (s.startsWith("sdk:%s")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("sdk:"+getSDKVersion());
            }
            else if (s.startsWith("av:%s")) {
                String av=getAppVersion();
                if (av != null) {
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append("av:" + av);
                }
            }
            else if (s.startsWith("ac2:%s")) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("ac2:"+controller.version);
            }
            else {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(s);
            }
        }
        // Results of three characters or fewer become null, so keywords is then unset.
        return (sb.length() > 3) ? sb.toString() : null;
    }

    /**
     * Only logs config errors. A malformed netid does not make the source unusable.
     */
    private void checkNetID() {
        if (netID != null) {
            if (netID.length() < 2)
                controller.logConfigError("netid is less than 2 charcters for source: " + sourceName);
            else {
                if (netID.charAt(0) == ' ')
                    controller.logConfigError("netid has a leading space for source: " + sourceName);
                if (netID.charAt(netID.length() - 1) == ' ')
                    controller.logConfigError("netid has a trailing space for source: " + sourceName);
            }
        }
    }
    
    private void checkZoneID() {
        if (zoneID != null) {
            if (zoneID.length() < 2)
                controller.logConfigError("zoneid is less than 2 charcters for source: " + sourceName);
            else {
                if (zoneID.charAt(0) == ' ')
                    controller.logConfigError("zoneid has a leading space for source: " + sourceName);
                if (zoneID.charAt(zoneID.length() - 1) == ' ')
                    controller.logConfigError("zoneid has a trailing space for source: " + sourceName);
            }
       }
    }
    
    /**
     * A missing or empty name aborts parsing, so every later field keeps its default (for example,
     * attempts stays 0). Each early return below also skips all later params. init still calls
     * verifyAdapter afterwards.
     */
    protected final void processParams(JSONObject jo) {
        try {sourceName=jo.getString("name");}
        catch (Throwable t) {controller.logConfigError("Problem with Source name attribute");unusable = true;return;}
        if (sourceName == null || sourceName.length() == 0) {controller.logConfigError("Source missing name attribute");unusable = true;return;}

        try {netID=jo.getString("netid");}catch (Throwable t) {netID=null;}
        checkNetID();

        try {zoneID=jo.getString("zoneid");}catch (Throwable t) {zoneID=null;}
        checkZoneID();
        
        // The level defaults to 1 and must not exceed getSupportedLevel, which is 8 unless a
        // subclass overrides it.
        requiredLevel=getPositiveIntParam(jo,"level",1);
        if (requiredLevel > getSupportedLevel()) {
            unusable=true;
            log("adapter not usable: required level too high");
            return;
        }
        
        attempts=getPositiveIntParam(jo,"attempts",2);
        sessionCap=getPositiveIntParam(jo,"sessioncap",0);
        dailyCap=getPositiveIntParam(jo,"dailycap",0);
        adType=getPositiveIntParam(jo,"adtype",2);

        // Only the value 1 turns the flag on. wifi defaults off, while phone and tablet default
        // on.
        wifi=(getPositiveIntParam(jo,"wifi",0) == 1);
        tablet=(getPositiveIntParam(jo,"tablet",1) == 1);
        phone=(getPositiveIntParam(jo,"phone",1) == 1);
        if (!phone && !tablet) {
            controller.logConfigError("phone and tablet both zero for Source:" + sourceName);
            unusable=true;
            return;
        }

        // A source with limit=1 is dropped only when the controller reports that ad tracking is
        // limited.
        if (controller.limitAdTracking) {
            if (getPositiveIntParam(jo,"limit",0) == 1) {
                unusable = true;
                log("adapter not usable: ad tracking limited");
                return;
            }
        }

        // Each targeting array is optional; a missing or non-array key is swallowed and that check
        // is skipped. Order matters because processExGeo reads the inGeo flag set by processInGeo.
        JSONArray jArray=null;
        try {jArray= jo.getJSONArray("ingeo");}catch (Throwable t) {}
        if (jArray != null)
            processInGeo(jArray);

        jArray=null;
        try {jArray= jo.getJSONArray("exgeo");}catch (Throwable t) {}
        if (jArray != null)
            processExGeo(jArray);

        jArray=null;
        try {jArray= jo.getJSONArray("gender");}catch (Throwable t) {}
        if (jArray != null)
            processGender(jArray);

        jArray=null;
        try {jArray= jo.getJSONArray("agerange");}catch (Throwable t) {}
        if (jArray != null)
            processAgeRange(jArray);

        jArray=null;
        try {jArray= jo.getJSONArray("language");}catch (Throwable t) {}
        if (jArray != null)
            processLanguage(jArray);

        jArray=null;
        try {jArray= jo.getJSONArray("disablesdk");}catch (Throwable t) {}
        if (jArray != null)
            processDisableSDK(jArray);        
        
        // Read as a string and parsed as a double. Any failure leaves the floor at 0, which
        // getAdPrice treats as no price.
        priceFloor = 0d;
        try {
            String s=jo.getString("pricefloor");
            if (s != null)
                priceFloor=Double.parseDouble(s);
        }
        catch (Throwable t) {}

        try {
            String key = jo.getString("keywords");
            // Only strings longer than three characters are parsed. An exception clears keywords.
            if (key != null && key.length() > 3) {
                keywords = parseKeywords(key);
            }
        }
        catch (Throwable t) {keywords = null;}
    }

    /**
     * Treats any network other than mobile as Wi-Fi, and also reports true when there is no active
     * network. Only an exception yields false.
     */
    private boolean isWifiAvail() {
        boolean bRet=false;
        try {
            ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    bRet=false;
                }
                else
                    bRet=true;
            }
            else
                bRet=true;
        }
        catch (Throwable t) {}
        return bRet;
    }

    /**
     * Compares thread IDs with the main looper's thread. If the check throws, the current thread
     * is assumed to be the main thread.
     */
    public boolean isFromMainThread() {
        boolean bRet=true;
        try {
            if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId())
                bRet=false;
        }
        catch (Throwable t) {}
        return bRet;

    }

    /**
     * Each of these tasks first removes any other pending copy of itself from the controller's
     * handler, so duplicate posts collapse into the run in progress.
     */
    private Runnable adRewardedTask = new Runnable() {
        public void run() {
            log("adRewardedTask");
            try {controller.getHandler().removeCallbacks(adRewardedTask);}catch (Throwable t) {t.printStackTrace();}
            adRewarded();
        }
    };

    private Runnable requestSuccessTask = new Runnable() {
        public void run() {
            log("requestSuccessTask");
            try {controller.getHandler().removeCallbacks(requestSuccessTask);}catch (Throwable t) {t.printStackTrace();}
            requestSuccess();
        }
    };

    private Runnable requestErrorTask = new Runnable() {
        public void run() {
            log("requestErrorTask");
            try {controller.getHandler().removeCallbacks(requestErrorTask);}catch (Throwable t) {t.printStackTrace();}
            requestError();
        }
    };

    /**
     * Fires when no result arrived within the dead-man time. If preemptDeadman returns true,
     * nothing else happens and the timer is not re-armed. Otherwise the request is failed through
     * requestError (using up an attempt) and the adapter is disabled. responseTime is zeroed after
     * requestError has set it.
     */
    private Runnable DeadManTask = new Runnable() {
        public void run() {
            try {
                controller.getHandler().removeCallbacks(DeadManTask);
            }catch (Throwable t) {}
            if (!preemptDeadman()) {
                requestError();
                responseTime=0;
                disableAdapter();
                controller.logCriticalError("Dead man timer expired for source: " + sourceName, null);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Net", netName);
                controller.logEvent("DeadNet", params);
            }
        }
    };

    /**
     * Returns true only when a request was started and neither an error nor a disable happened
     * during request(). It refuses while disabled, while a request is pending, or when Wi-Fi is
     * required and unavailable.
     */
    public final boolean preRequest(MWAdNetTier t) {
        log("preRequest");
        if (enabled == false) {
            log("adapter not enabled, cannot request");
            return false;
        }

        if (requestInProgress) {
            log("* * * * * WARNING, request already in progress * * * * *");
            return false;
        }

        if (wifi) {
            if (isWifiAvail() == false) {
                log("request not done, wifi not connected");
                return false;
            }
        }

        // Per-request state is reset before the timer is armed, so callbacks made inside request()
        // see a fresh request.
        adID=null;
        errorReceived = false;
        requestInProgress = true;
        boolean bRet=true;
        inPrerequest = true;
        activeTier = t;
        try {
            // The timer is armed before request() so that a callback made from inside it can clear
            // the timer. An exception disables the adapter and undoes the in-progress state.
            setDeadMan();
            controller.mwActivity.setCrashString("req", netName);
            requestStartTime = System.currentTimeMillis();
            bRet = request();
        }
        catch (Throwable e) {
            controller.logCriticalError("* exception in request for " + netName, e);
            requestInProgress = false;
            clearDeadMan();
            disableAdapter();
            inPrerequest = false;
            return false;
        }

        // requests is counted even when request() returns false.
        requests++;
        if (bRet) {
            // When requestError already ran, or the adapter was disabled during request(), false
            // is returned without touching requestInProgress or the timer.
            if (errorReceived) {
                inPrerequest = false;
                return false;
            }
            if (!enabled) {
                inPrerequest = false;
                return false;
            }
        }
        else {
            // A false return from request() means no callback will follow, so the pending state
            // and the timer are cleared here.
            requestInProgress = false;
            clearDeadMan();
        }
        inPrerequest = false;
        return bRet;
    }

    /**
     * clicked and dismissed are reset for each display. On success the display time and last ad
     * net are recorded (with adID when the subclass set one), the display is counted, and the
     * daily total is persisted when there is a cap. An exception disables the adapter.
     */
    public final boolean preDisplay(MWAdNetTier t) {
        log("preDisplay");
        if (enabled == false) {
            log("adapter not enabled, cannot display");
            return false;
        }
        clicked = false;
        dismissed = false;
        boolean bRet;
        activeTier = t;
        try {
            controller.mwActivity.setCrashString("disp", netName);
            bRet = display();
        }
        catch (Throwable e) {
            controller.logCriticalError("", e);
            disableAdapter();
            return false;
        }
        if (bRet) {
            displayTime = System.currentTimeMillis();
            if (controller != null) {
                if (adID != null)
                    controller.storeLastAdNet(netName + " " + adID);
                else
                    controller.storeLastAdNet(netName);
            }
            displays++;
            if (dailyCap > 0)
                updateDailyDisplays();
        }
        return bRet;
    }

    /**
     * Hands the source to the controller to be taken out of service. A pending dead-man timer is
     * not cleared here.
     */
    public final void disableAdapter() {
        log("disableAdapter");
        enabled=false;
        if (controller != null)
            controller.takeSourceOutOfService(this);
    }

    /**
     * Guarded by dismissed, so repeated dismissal callbacks for one display act only once;
     * preDisplay resets the guard. Rewarded sources whose SDK does not report rewards are granted
     * one on dismissal.
     */
    public void adDismissed() {
        if (dismissed == false) {
            log("adDismissed");

            dismissed = true;
            dismissTime = System.currentTimeMillis();
            controller.adDismissed(this, false);

            if (rewarded && doesNotifyOfReward()==false)
                adRewarded();

            // Caps are checked after the display is counted. With sessioncap 3, dismissing the
            // third display disables the source. Test mode bypasses both caps.
            if (testMode == false) {
                if (sessionCap > 0 && displays >= sessionCap) {
                    log("session cap reached");
                    disableAdapter();
                }
                if (dailyCap > 0 && (displays + savedDailyDisplays) >= dailyCap) {
                    log("daily cap reached");
                    disableAdapter();
                }
            }
        }
    }

    /**
     * The controller is notified before clicked is set.
     */
    protected final void reportClick() {
        log("reportClick");
        controller.reportClick(this);
        clicked = true;
    }

    /**
     * Off the main thread, the call is re-posted through runOnUiThread, so the controller always
     * receives the reward on the UI thread.
     */
    protected final void adRewarded() {
        if (isFromMainThread() == false) {
            log("adRewarded not on main thread");
            try {activity.runOnUiThread(adRewardedTask);}catch (Throwable t) {t.printStackTrace();}
        }
        else
            controller.adRewarded(this);
    }

    /**
     * Off the main thread the call is re-posted, and responseTime is computed again when the
     * re-posted call runs, so it includes the hop. A late success after an error or dead-man
     * timeout finds requestInProgress false and is logged and ignored.
     */
    public void requestSuccess() {
        responseTime=System.currentTimeMillis()-requestStartTime;
        if (isFromMainThread() == false) {
            log("requestSuccess not on main thread");
            try {activity.runOnUiThread(requestSuccessTask);}catch (Throwable t) {t.printStackTrace();}
        }
        else {
            log("requestSuccess");

            clearDeadMan();

            if (requestInProgress == false) {
                controller.logCriticalError("requestSuccess: request not in progress for source=" + sourceName, null);
                return;
            }
            requestInProgress = false;

            if (enabled == false) {
                log("adapter not enabled, requestSuccess not done");
                return;
            }

            fills++;

            if (controller != null)
                controller.requestSuccess(this);
        }
    }

    /**
     * While preRequest is still inside request(), the error is re-posted every 500 ms until
     * inPrerequest clears, so preRequest finishes before the error is handled.
     */
    public final void requestError() {
        responseTime=System.currentTimeMillis()-requestStartTime;
        if (isFromMainThread() == false) {
            log("requestError not on main thread");
            try {activity.runOnUiThread(requestErrorTask);}catch (Throwable t) {t.printStackTrace();}
        }
        else {
            if (inPrerequest) {
                log("inPrerequest is true");
                try {controller.getHandler().postDelayed(requestErrorTask, 500);}catch (Throwable t) {t.printStackTrace();}
                return;
            }

            errorReceived = true;
            
            if (requestErrorMsg != null)
                log("requestError: " + requestErrorMsg);
            else
                log("requestError");

            clearDeadMan();

            if (requestInProgress == false) {
                controller.logCriticalError("requestError: request not in progress for source=" + sourceName, null);
                return;
            }
            requestInProgress = false;

            if (enabled == false) {
                log("adapter not enabled, requestError not done");
                return;
            }

            // With attempts 2, the first error leaves 1 and the second reaches 0. enabled is
            // lowered before the controller is notified, and the source is taken out of service
            // only after that notification.
            if (testMode == false) {
                attempts--;
                if (attempts < 1)
                    enabled = false;
            }

            if (controller != null)
                controller.requestError(this);

            if (testMode == false && attempts < 1)
                disableAdapter();
        }
    }

    /**
     * Ignored once the adapter is disabled. The active tier is told first, then the controller.
     */
    public void adExpired() {
        log("adExpired");
        if (enabled == false)
            return;
        if (activeTier != null)
            activeTier.adExpired(this);
        controller.adExpired(this);
    }

    // needed API functions...
    public void adapterInit(JSONObject jo) {}// called from init() after fields have been parsed
    /**
     * Default returns false; only subclasses provide a real start.
     */
    public boolean startNet() {return false;}
    public boolean getNative(ACNativeAdRequest req) {return false;}
    public void nativeDisplayFinished(ACNativeAdRequest req) {}
    public boolean supportsNative() {return false;}
    /**
     * Compared exactly against disablesdk entries and substituted for the sdk keyword placeholder.
     */
    public String getSDKVersion() {return "unknown";}
    /**
     * Return true only if the ad was shown; preDisplay then counts it and persists the daily
     * total.
     */
    public boolean display() {return false;}
    /**
     * Return true only when a result will follow through requestSuccess or requestError; false
     * tells preRequest that nothing is pending.
     */
    public boolean request() {return false;}
    public boolean isAdReady() {return false;}
    public void onPause() {}
    public void onResume() {}
    public void onStart() {}
    public void onStop() {}
    public boolean onBackPressed() {return false;}
    /**
     * Compared against the source's level param, so by default levels above 8 make the source
     * unusable.
     */
    public int getSupportedLevel() {return 8;}
    /**
     * Returning false makes adDismissed grant the reward itself for rewarded sources.
     */
    public boolean doesNotifyOfReward() {return false;}
    /**
     * Return true to stop the dead-man timer from failing and disabling the source; the timer is
     * not re-armed.
     */
    public boolean preemptDeadman() {return false;}
    public String getAdResponseInfo() {return null;}
    public void addInfoToEvent(HashMap<String, Object> h) {}

    public boolean supportsBanners() {return false;}
    public View getBanner(Activity activity) {return null;}
    public void clearBanner() {}
    /**
     * Reports the price floor only when it is positive and an ad is ready, otherwise 0. A floor of
     * 1.5 with a ready ad gives 1.5.
     */
    public double getAdPrice() {return ((priceFloor > 0.0) && isAdReady()) ? priceFloor : 0.0;}
    
    public boolean supportsBidder() {return false;}
}
