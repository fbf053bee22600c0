/*
 * Runs on the push handler's thread. It sends each cached app registration as a 1001 package,
 * removing it from the cache once written, then sends the cached device submit as a single 1002
 * package.
 */
package com.valnetec.push.service;

import android.content.Context;

import com.valnetec.push.service.data.AppInfoProvider;
import com.valnetec.push.service.model.AppRegisterRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the pending app-register (1001) and device-submit (1002) tasks to the push server and removes them once sent.
 */
public final class AppInfoReporter {

    public static void report(final Context context) {
        PushHandler.getHandler().post(() -> {
            String reported = null;
            AppRegisterRequest app;
            // The loop stops when the cache is empty, when a write fails, or when the same app id
            // is loaded twice in a row, so an entry that stays in the cache is not sent forever.
            while ((app = PushCacheStore.loadLastAppRegister(context)) != null && !app.getAppId().equals(reported)
                    && PushConnection.write(new CachePackage(1001, AppInfoProvider.toJson(1001, app)))) {
                reported = app.getAppId();
                PushCacheStore.removeAppRegister(context, reported);
            }
            String devices = PushCacheStore.loadDeviceSubmit(context);
            if (devices != null && PushConnection.write(new CachePackage(1002, devices))) {
                try {
                    // Entries are removed only after the write succeeds, one for each appid in the
                    // body's applist; a malformed body leaves them all cached.
                    JSONArray list = new JSONObject(devices).getJSONArray("applist");
                    for (int i = 0; i < list.length(); i++) {
                        PushCacheStore.removeDeviceSubmitAt(context, list.getJSONObject(i).getString("appid"),
                                PushCacheStore.getCacheRootPath(context));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
