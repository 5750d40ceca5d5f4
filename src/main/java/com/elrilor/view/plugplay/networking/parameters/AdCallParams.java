/*
 * Collects ad call settings through setters and turns them into an OpenRTB-style JSON object with
 * imp, app, user and device entries. Setters only record values. getJsonObject reads them, creates
 * the Imp, Banner, User and App objects it needs on first use, and keeps those objects on the
 * instance so that later calls reuse them. The two MRAID setters write into fixed slots of the
 * shared api array, and the banner holds that array by reference. Nothing is serialized until
 * getJsonObject runs, so the setters may be called in any order before it.
 */
package com.elrilor.view.plugplay.networking.parameters;

import android.text.TextUtils;

import com.elrilor.view.plugplay.models.openrtb.bidRequests.App;
import com.elrilor.view.plugplay.models.openrtb.bidRequests.BaseBid;
import com.elrilor.view.plugplay.models.openrtb.bidRequests.Device;
import com.elrilor.view.plugplay.models.openrtb.bidRequests.Imp;
import com.elrilor.view.plugplay.models.openrtb.bidRequests.User;
import com.elrilor.view.plugplay.models.openrtb.bidRequests.imps.Banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object used to hold BFA ad call parameters
 */
public class AdCallParams extends BaseBid {

    // parameters
    private JSONObject jsonObject;
    private Imp imp;
    private Banner banner;
    private App app;
    public Device device;

    // ======================================================================================
    // region Private Poperties
    // ======================================================================================

    private boolean instl;
    private boolean mraidV1;
    private boolean mraidV2;
    private String keywords = null;
    /**
     * Slot 0 holds 3 when MRAID 1 is supported and slot 1 holds 5 for MRAID 2, while 0 means
     * unsupported; both slots start at 0, so no banner is built until a setter enables one.
     */
    private int[] api = new int[2];
    /**
     * -1 marks an unset birth year, and getJsonObject adds yob to the user only for other values.
     */
    private int yob = -1;
    private Gender gender = null;
    /**
     * getJsonObject adds an Imp here only while the imp field is null, and that field is never
     * reset, so this list holds at most one entry.
     */
    private ArrayList<Imp> imps = new ArrayList<>();
    private User user = null;
    // endregion

    // ======================================================================================
    // region Constructors
    // ======================================================================================

    public AdCallParams() {
        app = null;
        user = null;
        device = null;
    }

    // endregion

    // ======================================================================================
    // region Setters.
    // ======================================================================================
    public void isInterstitial(boolean instl) {
        this.instl = instl;
    }

    public void supportsMRAIDVersion1(boolean mraidV1) {
        this.mraidV1 = mraidV1;
        // For example, enabling MRAID 1 alone gives api {3, 0}; disabling it again writes 0 back
        // into the same array the banner already holds.
        api[0] = this.mraidV1 ? 3 : 0;
    }

    public void supportsMRAIDVersion2(boolean mraidV2) {
        this.mraidV2 = mraidV2;
        api[1] = this.mraidV2 ? 5 : 0;
    }

    public void setAppKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserBirthYear(int yob) {
        this.yob = yob;
    }

    public void setUserGender(Gender gender) {
        this.gender = gender;
    }

    // endregion

    // ======================================================================================
    // region Json Serialization
    // ======================================================================================
    public JSONObject getJsonObject() throws JSONException {
        // Each call starts a new JSON object, but imp, banner, user and app stay on the instance.
        // A second call serializes the same accumulated state again; only instl and the banner
        // follow the current setters.
        jsonObject = new JSONObject();
        if (instl) {
            if (imp == null) {
                imp = new Imp();
                imps.add(imp);
            }
            imp.instl = 1;
        } else if (imp != null) {
            // Clearing instl instead of dropping the Imp keeps any banner already attached to it
            // when the interstitial flag is turned off.
            imp.instl = null;
        }

        // apply mraid value
        if (api != null && (api[0] > 0 || api[1] > 0)) {
            if (banner == null) banner = new Banner();
            // The banner shares the api array, so later MRAID setter calls change its contents
            // even before the next serialization.
            banner.api = api;
        }

        if (banner != null) {
            if (imp == null) {
                imp = new Imp();
                imps.add(imp);
            }
            // Worked case: MRAID 1 enabled, serialized, then disabled leaves banner non-null but
            // api {0, 0}, so the Imp stays in the list with its banner removed.
            if (banner.api != null && (api[0] > 0 || api[1] > 0)) imp.banner = banner;
            else imp.banner = null;
        }

        if (gender != null) {
            if (user == null) {
                user = new User();
            }
            // A gender set earlier is never cleared, because setting gender to null later skips
            // this block and the reused User keeps the old code.
            if (!TextUtils.isEmpty(genderToString(gender))) user.gender = genderToString(gender);
        }

        if (yob != -1) {
            if (user == null) {
                user = new User();
            }
            user.yob = yob;
        }

        // Null and empty keywords are both skipped, and any earlier app.keywords stays in place.
        if (!TextUtils.isEmpty(keywords)) {
            if (app == null) app = new App();
            app.keywords = keywords;
        }

        // Imp list
        if (imps != null && imps.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (Imp i : imps) jsonArray.put(i.getJsonObject());
            toJSON(jsonObject, "imp", jsonArray);
        }

        toJSON(jsonObject, "app", app != null ? app.getJsonObject() : null);
        toJSON(jsonObject, "user", user != null ? user.getJsonObject() : null);
        // A new Device replaces the public device field on every call, so a Device assigned from
        // outside before this call is not the one serialized.
        device = new Device();
        toJSON(jsonObject, "device", device != null ? device.getJsonObject() : null);

        return jsonObject;
    }


    /**
     * Converts the gender to its ad call code.
     *
     * @param gender user's gender
     * @return "M", "F" or "O" for male, female and other.
     */
    private String genderToString(Gender gender) {
        // Each enum constant maps to one letter, for example FEMALE gives "F". A null argument
        // would throw NullPointerException at the switch, which is why getJsonObject checks gender
        // first.
        String genderString = null;
        switch (gender) {
            case MALE:
                genderString = "M";
                break;
            case FEMALE:
                genderString = "F";
                break;
            case OTHER:
                genderString = "O";
                break;
        }
        return genderString;
    }

    // endregion

    // ======================================================================================
    // region Gender Enumeration
    // ======================================================================================

    public enum Gender {MALE, FEMALE, OTHER}
    // endregion

}
