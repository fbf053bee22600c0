/*
 * The switch for debug logging; Logger.log writes only while it is on.
 */
package com.valnetec.analyse;

public final class DebugLogger {

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    static volatile boolean enabled = false;
}
