package com.valnetec.push.service.util;

import android.util.Log;

/**
 * Log of the push client and service; debug lines only in debug mode.
 */
public final class Logger {
    private static final String TAG = "CCPush";
    private static volatile boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
