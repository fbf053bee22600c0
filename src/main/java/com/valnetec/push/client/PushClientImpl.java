/*
 * Implements the push client calls by turning each one into an Intent for the "coco.push.service"
 * action, limited to the package returned by PushUtils.getPackageName. init stores appId and
 * channel in preferences, then an AsyncTask saves registration data off the main thread and sends
 * command 0. startPush, stopPush and the tag and alias calls each serialize a request to JSON,
 * wrap it in a CachePackage with a method code, and send it as command 1. Invalid tags or aliases
 * never reach the service; the same request goes to MessageSender with the RECEIVE action and
 * error code 20001.
 */
package com.valnetec.push.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnetec.CCAnalyse;
import com.valnetec.analyse.DebugLogger;
import com.valnetec.push.api.PushClientApi;
import com.valnetec.push.service.CachePackage;
import com.valnetec.push.service.MessageSender;
import com.valnetec.push.service.PushCacheStore;
import com.valnetec.push.service.PushUtils;
import com.valnetec.push.service.body.AliasRequest;
import com.valnetec.push.service.model.AppRegisterRequest;
import com.valnetec.push.service.body.TagsRequest;
import com.valnetec.push.service.data.AppInfoProvider;
import com.valnetec.push.service.data.PreferenceHelper;
import com.valnetec.push.service.util.Logger;

import java.util.List;

public final class PushClientImpl implements PushClientApi {

    @Override
    public final void init(final Activity activity) {
        // A null activity, or an empty appId from the application context, ends init before
        // anything is stored, analytics is started or the task runs.
        if (activity != null) {
            String appId = PushUtils.getAppId(activity.getApplicationContext());
            String channel = PushUtils.getChannel(activity.getApplicationContext());
            if (TextUtils.isEmpty(appId)) {
                Logger.error("CCPushClient.init() appId is null");
                return;
            }
            Context context = activity.getApplicationContext();
            DebugLogger.setEnabled(false);
            CCAnalyse.init(activity, appId, channel);
            // commit() writes synchronously, so appId and channel are persisted before init
            // returns and before UpdateTask starts.
            SharedPreferences sp = PreferenceHelper.getPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("appId", appId);
            editor.putString("channel", channel);
            editor.commit();

            Logger.info("init coco push, version : 0.1.6, appId : " + appId + ", channel : " + channel);
            // The task gets the application context, so it keeps no reference to the Activity
            // while it runs.
            new UpdateTask().execute(new Context[]{context});
        } else {
            Logger.error("CCPushClient.init() activity is null");
        }
    }

    // 后台任务完成后向推送服务发送更新命令
    final class UpdateTask extends AsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order,
         * so the field is filled before the service intent is built.
         */
        private Context context = null;
        @Override
        protected final Object doInBackground(final Object... params) {
            context = ((Context[])params)[0];
            // Both saves run off the main thread, and the second runs even when the first returns
            // false.
            Boolean r = PushCacheStore.saveAppRegister(context);
            Boolean submitted = PushCacheStore.saveDeviceSubmit(context);
            return r && submitted;
        }
        @Override
        protected final void onPostExecute(final Object objectparams) {
            // The boolean result only goes to super.onPostExecute; command 0 is sent to the
            // service whether or not the saves succeeded.
            final Boolean r = (Boolean) objectparams;
            final Intent updateService = new Intent("coco.push.service");
            updateService.setPackage(PushUtils.getPackageName(context));
            // For command 0 the service broadcasts an update to the package named in "apppackage",
            // refreshes its app info and may report it.
            updateService.putExtra("command", 0);
            updateService.putExtra("debug", Logger.isDebug());
            updateService.putExtra("apppackage", PushUtils.getPackageName(context));
            updateService.putExtra("pushversion", 16000);
            context.startService(updateService);
            super.onPostExecute(r);
        }
    }

    @Override
    public final void startPush(final Context context) {
        // Builds a registration request in the "login" state under code 1003; for command 1 the
        // service assigns it a seq and adds it to its persisted queue.
        if(context != null) {
            AppRegisterRequest request = AppInfoProvider.createAppRegisterRequest(context);
            request.setState("login");
            CachePackage cachePackage = new CachePackage(1003, AppInfoProvider.toJson(1003, request));
            Intent startService = new Intent("coco.push.service");
            startService.setPackage(PushUtils.getPackageName(context));
            Bundle b = new Bundle();
            // The CachePackage travels as a Serializable extra under "package", the key the
            // service reads for command 1.
            b.putSerializable("package", cachePackage);
            startService.putExtras(b);
            startService.putExtra("command", 1);
            context.startService(startService);
        } else {
            Logger.error("CCPushClient.startPush() context is null");
        }
    }

    @Override
    public final void stopPush(final Context context) {
        // Follows the same path as startPush and differs only in the "logout" state, so the
        // service receives another queued 1003 package.
        if(context != null) {
            AppRegisterRequest request = AppInfoProvider.createAppRegisterRequest(context);
            request.setState("logout");
            CachePackage cachePackage = new CachePackage(1003, AppInfoProvider.toJson(1003, request));
            Intent startService = new Intent("coco.push.service");
            startService.setPackage(PushUtils.getPackageName(context));
            Bundle b = new Bundle();
            b.putSerializable("package", cachePackage);
            startService.putExtras(b);
            startService.putExtra("command", 1);
            context.startService(startService);
        } else {
            Logger.error("CCPushClient.stopPush() context is null");
        }
    }

    @Override
    public final void setTags(final Context context, final List<String> tags) {
        if (context != null) {
            boolean ok = true;
            int result = 0;
            // The list must be non-null and non-empty, and every tag must pass
            // PushUtils.isValidParam; the first failing tag ends the loop. For example, an empty
            // list sets ok to false without looping, so result becomes 20001 and nothing goes to
            // the service.
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    if (!PushUtils.isValidParam(tag)) {
                        ok = false;
                        break;
                    }
                }
            } else {
                ok = false;
            }
            if (ok) {
                final TagsRequest request = AppInfoProvider.createTagsRequest(context);
                request.setOperation("set");
                request.setTags(tags);
                final CachePackage cachePackage = new CachePackage(1004, AppInfoProvider.toJson(1004, request));
                final Intent startService = new Intent("coco.push.service");
                startService.setPackage(PushUtils.getPackageName(context));
                final Bundle b = new Bundle();
                b.putSerializable("package", cachePackage);
                startService.putExtras(b);
                startService.putExtra("command", 1);
                context.startService(startService);
            } else {
                result = 20001;
            }
            // On failure the caller is told through MessageSender with the RECEIVE action and
            // error code 20001, carrying the rejected request, tags included, as 1004 JSON.
            if (result != 0) {
                TagsRequest request = AppInfoProvider.createTagsRequest(context);
                request.setOperation("set");
                request.setTags(tags);
                MessageSender.send(context,
                               "com.valnetec.push.service.action.RECEIVE",
                               1,
                               20001,
                               1004, //tags method id
                               AppInfoProvider.toJson(1004, request),
                               PushUtils.getPackageName(context));
            }
        } else {
            Logger.error("CCPushClient.setTags() context is null");
        }
    }

    @Override
    public final void delTags(final Context context, final List<String> tags) {
        if (context != null) {
            boolean ok = true;
            int result = 0;
            if (tags != null && tags.size() > 0) {
                for (String tag : tags) {
                    if (!PushUtils.isValidParam(tag)) {
                        ok = false;
                        break;
                    }
                }
            } else {
                ok = false;
            }
            if (ok) {
                final TagsRequest request = AppInfoProvider.createTagsRequest(context);
                request.setOperation("del");
                request.setTags(tags);
                final CachePackage cachePackage = new CachePackage(1004, AppInfoProvider.toJson(1004, request));
                final Intent startService = new Intent("coco.push.service");
                startService.setPackage(PushUtils.getPackageName(context));
                final Bundle b = new Bundle();
                b.putSerializable("package", cachePackage);
                startService.putExtras(b);
                startService.putExtra("command", 1);
                context.startService(startService);
            } else {
                result = 20001;
            }
            if (result != 0) {
                final TagsRequest request = AppInfoProvider.createTagsRequest(context);
                request.setOperation("del");
                request.setTags(tags);
                MessageSender.send(context,
                        "com.valnetec.push.service.action.RECEIVE",
                        1,
                        20001,
                        1004, //tags method id
                        AppInfoProvider.toJson(1004, request),
                        PushUtils.getPackageName(context));
            }
        } else {
            Logger.error("CCPushClient.delTags() context is null");
        }
    }

    @Override
    public final void setAlias(final Context context, final String alias) {
        if (context != null) {
            int result = 0;
            // A single alias is checked with PushUtils.isValidParam; if it fails, the service is
            // not contacted and the alias request is reported through MessageSender with error
            // 20001.
            if (PushUtils.isValidParam(alias)) {
                final AliasRequest request = AppInfoProvider.createAliasRequest(context);
                request.setAlias(alias);
                final CachePackage cachePackage = new CachePackage(1005, AppInfoProvider.toJson(1005, request));
                final Intent startService = new Intent("coco.push.service");
                startService.setPackage(PushUtils.getPackageName(context));
                final Bundle b = new Bundle();
                b.putSerializable("package", cachePackage);
                startService.putExtras(b);
                startService.putExtra("command", 1);
                context.startService(startService);
            } else {
                result = 20001;
            }
            if (result != 0) {
                final AliasRequest request = AppInfoProvider.createAliasRequest(context);
                request.setAlias(alias);
                final String jsonMessage = AppInfoProvider.toJson(1005, request);
                MessageSender.send(context,
                                "com.valnetec.push.service.action.RECEIVE",
                                1,
                                20001,
                                1005, //alias method id
                                jsonMessage,
                                PushUtils.getPackageName(context));
            }
        } else {
            Logger.error("CCPushClient.setAlias() context is null");
        }
    }

    @Override
    public final void delAlias(final Context context) {
        // There is no validation here: clearing is sent to the service as the same 1005 request
        // with a null alias.
        if (context != null) {
            final AliasRequest request = AppInfoProvider.createAliasRequest(context);
            request.setAlias(null);
            final CachePackage cachePackage = new CachePackage(1005, AppInfoProvider.toJson(1005, request));
            final Intent startService = new Intent("coco.push.service");
            startService.setPackage(PushUtils.getPackageName(context));
            final Bundle b = new Bundle();
            b.putSerializable("package", cachePackage);
            startService.putExtras(b);
            startService.putExtra("command", 1);
            context.startService(startService);
        } else {
            Logger.error("CCPushClient.delAlias() context is null");
        }
    }
}
