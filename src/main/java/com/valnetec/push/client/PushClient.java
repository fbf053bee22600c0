/*
 * Exposes the push client as static calls that each pass straight to one shared PushClientApi, a
 * PushClientImpl created on first use.
 */
package com.valnetec.push.client;

import android.app.Activity;
import android.content.Context;

import com.valnetec.push.api.PushClientApi;

import java.util.List;

/**
 * 移动推送客户端外部接口
 */
public final class PushClient {
    /**
     * Null until the first getImpl call, and never reset after that.
     */
    private static PushClientApi impl = null;
    /**
     * Synchronized so that concurrent first calls create only one PushClientImpl; every later call
     * returns the cached instance.
     */
    private static synchronized PushClientApi getImpl() {
        if (impl == null) {
            impl = new PushClientImpl();
        }
        return impl;
    }

    /**
     * 初始化推送客户端
     *
     * @param activity Activity
     */
    public static void init(final Activity activity) {
        getImpl().init(activity);
    }

    public static void startPush(final Context context) {
        getImpl().startPush(context);
    }

    public static void stopPush(final Context context) {
        getImpl().stopPush(context);
    }

    public static void setTags(final Context context, final List<String> tags) {
        getImpl().setTags(context, tags);
    }

    public static void delTags(final Context context, final List<String> tags) {
        getImpl().delTags(context, tags);
    }

    public static void setAlias(final Context context, final String alias) {
        getImpl().setAlias(context, alias);
    }

    public static void delAlias(final Context context) {
        getImpl().delAlias(context);
    }
}
