package com.elrilor.view.plugplay.utils.logger;

import android.util.Log;

/**
 * The SDK's logger: each level goes to android.util.Log under the caller's tag.
 */
public class BFALogger {

    /**
     * Every level forwards tag and message unchanged; there is no level filtering here.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
