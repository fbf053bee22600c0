/*
 * Logs under the tag CCAnalyse. Debug lines are written only while DebugLogger is enabled; errors
 * always are.
 */
package com.valnetec.analyse;

import android.util.Log;

public final class Logger {

    public static void log(String msg) {
        if (DebugLogger.enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    private static final String TAG = "CCAnalyse";
}
