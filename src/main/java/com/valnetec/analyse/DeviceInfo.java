/*
 * Reports the device's ANDROID_ID, read through AppInfo's context, so AppInfo.init must run first.
 * Also reports the model name.
 */
package com.valnetec.analyse;

import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {

    public static String getDeviceId() {
        return Settings.Secure.getString(AppInfo.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
