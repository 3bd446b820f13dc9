/*
 * Thin wrappers over android.util.Log that tag every message "ActSDK" at debug, info or error
 * level.
 */
package com.weltadex.actsdk;

import android.util.Log;

public class Logger {
    private static final String TAG = "ActSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
