/*
 * Reads the app's push identity from its manifest meta-data and package info, and checks tags and
 * aliases. Meta-data lookups give an empty string when the package or key can't be found, not an
 * exception.
 */
package com.valnetec.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * The app's push settings (appId and channel come from the manifest's meta-data CC_APPID and CC_CHANNEL) and helpers.
 */
public final class PushUtils {

    public static String getAppId(Context context) {
        return getMetaData(context, "CC_APPID");
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "CC_CHANNEL");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getGameVersion(Context context) {
        try {
            // versionName of this app's own package; the empty string if the package manager can't
            // find it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A tag or alias: 1 to 40 letters, digits or underscores. */
    public static boolean isValidParam(String param) {
        // \p{L} and \p{N} take any Unicode letter or digit, not only ASCII: "玩家_01" passes, while
        // "a-b" (hyphen) and any 41-character value fail.
        return !TextUtils.isEmpty(param) && param.length() <= 40 && param.matches("[\\p{L}\\p{N}_]+");
    }

    /** The launcher activity of package pkg, null when it has none. */
    public static String getLauncherActivityName(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkg);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        // When a package has several launcher activities, the first one the package manager lists
        // is used.
        return list.isEmpty() ? null : list.get(0).activityInfo.name;
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, so the key counts as missing.
            // toString turns non-string values such as integer meta-data into text.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
