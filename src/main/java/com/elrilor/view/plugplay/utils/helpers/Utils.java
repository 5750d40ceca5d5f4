package com.elrilor.view.plugplay.utils.helpers;

import android.os.Build;
import android.text.TextUtils;

import com.elrilor.view.plugplay.networking.tracking.OpenXServerConnection;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {

    /**
     * Device fields, filled by BFAConfiguration.init from the Context.
     */
    public static String DEVICE_TYPE;
    public static Locale USER_LOCALE;
    public static String IMEI;
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;

    private static final String CACHE_KEY = "oxm_cache_key:";

    /**
     * Adds key=value, joined with '&' when the url is not empty. A null value adds nothing. The
     * value is not encoded: callers encode.
     */
    public static String appendQueryStringParameter(String url, String key, String value) {
        // Returns url unchanged, even when it is null or empty.
        if (value == null) {
            return url;
        }
        String pair = key + "=" + value;
        // ("", "a", "1") gives "a=1"; ("x=2", "a", "1") gives "x=2&a=1".
        return TextUtils.isEmpty(url) ? pair : url + "&" + pair;
    }

    /**
     * Fire-and-forget GET of a tracking url; an empty url is ignored.
     */
    public static void sendTrackingEvents(String url) {
        if (!TextUtils.isEmpty(url)) {
            OpenXServerConnection.fireAndForget(url);
        }
    }

    /**
     * Returns the value of oxm_cache_key in MoPub keywords, e.g. "a:b,oxm_cache_key:ts1" gives
     * "ts1"; null when there is none.
     */
    public static String extractCacheKeyFromKeywords(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            return null;
        }
        // Only the first occurrence counts.
        int start = keywords.indexOf(CACHE_KEY);
        if (start < 0) {
            return null;
        }
        start += CACHE_KEY.length();
        // The value runs to the next comma, or to the end when there is none.
        int end = keywords.indexOf(',', start);
        return end < 0 ? keywords.substring(start) : keywords.substring(start, end);
    }

    public static String md5(String input) {
        return hexDigest("MD5", input);
    }

    public static String generateSHA1(String input) {
        return hexDigest("SHA-1", input);
    }

    // lowercase hex of the digest of the UTF-8 bytes
    private static String hexDigest(String algorithm, String input) {
        try {
            // A null input throws NullPointerException; only a missing algorithm returns null.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so every byte gives two characters: 32 for MD5, 40
                // for SHA-1.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * True on the JavaScriptCore WebViews (before Android 2.2), which are not offered MRAID.
     */
    public static boolean avoidJSC_MOB273() {
        // FROYO is API 8, so this is true only on API 7 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }
}
