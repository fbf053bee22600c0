package com.valnetec;

import android.app.Activity;
import android.content.Context;

import com.valnetec.analyse.AppInfo;
import com.valnetec.analyse.EventStore;
import com.valnetec.analyse.SettingStore;

import java.util.Map;

/**
 * Entry point of the analytics: keeps the app's identity, starts the settings store and stores events.
 */
public class CCAnalyse {

    public static void init(Activity activity, String appId, String channel) {
        initContext(activity.getApplicationContext(), appId, channel);
    }

    public static synchronized void initContext(Context context, String appId, String channel) {
        AppInfo.init(context, appId, channel);
        EventStore.reset();
        SettingStore.init(appId);
        SettingStore.getInstance().fetchSettings();
    }

    public static void onEvent(String name, boolean important) {
        onEvent(name, null, important);
    }

    // important events are kept apart from the others, in their own level directory
    public static synchronized void onEvent(String name, Map<String, Object> args, boolean important) {
        EventStore.store(name, args, important);
    }
}
