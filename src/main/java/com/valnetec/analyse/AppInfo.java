/*
 * Holds the analytics' identity in static fields: context, app id and channel. Getters return null
 * until init runs, and getPackageName needs init first.
 */
package com.valnetec.analyse;

import android.content.Context;

public final class AppInfo {

    public static synchronized void init(Context ctx, String id, String chan) {
        // The application context is kept rather than the one passed in, so a passed activity is
        // not held.
        context = ctx.getApplicationContext();
        appId = id;
        channel = chan;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    private static Context context;
    private static String appId;
    private static String channel;
}
