/*
 * Builds the push requests from the app's manifest and package data, and turns them into the JSON
 * bodies sent to the server. The shared instance keeps a registration request built for the
 * current application context. getInstance rebuilds it only when that context changes, and refresh
 * rebuilds it on demand.
 */
package com.valnetec.push.service.data;

import android.content.Context;

import com.valnetec.push.service.PushUtils;
import com.valnetec.push.service.body.AliasRequest;
import com.valnetec.push.service.body.TagsRequest;
import com.valnetec.push.service.model.AppRegisterRequest;
import com.valnetec.push.service.model.DeviceSubmit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app's requests and their JSON bodies; its instance keeps the app's info the service registers with.
 */
public final class AppInfoProvider {
    private static AppInfoProvider instance;
    private Context context;
    /**
     * volatile so that a request rebuilt by refresh on one thread is seen by getAppInfo on
     * another.
     */
    private volatile AppRegisterRequest appInfo;

    public static synchronized AppInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoProvider();
        }
        // This compares references. On the first call context is still null, so the info is read
        // then. Later calls with the same application context keep the cached request.
        if (instance.context != context.getApplicationContext()) {
            instance.context = context.getApplicationContext();
            instance.refresh();
        }
        return instance;
    }

    /** Reads the app's info again (after the app's init). */
    public void refresh() {
        // fill sets only the shared fields, so action and state stay unset here.
        appInfo = createAppRegisterRequest(context);
    }

    public AppRegisterRequest getAppInfo() {
        return appInfo;
    }

    public static AppRegisterRequest createAppRegisterRequest(Context context) {
        return fill(context, new AppRegisterRequest());
    }

    public static TagsRequest createTagsRequest(Context context) {
        return fill(context, new TagsRequest());
    }

    public static AliasRequest createAliasRequest(Context context) {
        return fill(context, new AliasRequest());
    }

    /**
     * Fills the four fields every request shares and returns the same subtype, so callers keep
     * their own request type.
     */
    private static <T extends DeviceSubmit> T fill(Context context, T request) {
        request.setAppId(PushUtils.getAppId(context));
        request.setPkg(PushUtils.getPackageName(context));
        request.setGameVer(PushUtils.getGameVersion(context));
        request.setChannel(PushUtils.getChannel(context));
        return request;
    }

    /** The body of a package of the given type (1003 state, 1004 tags, 1005 alias; else the app's registration). */
    public static String toJson(int type, DeviceSubmit request) {
        // The request's class must match the type: TagsRequest for 1004, AliasRequest for 1005,
        // AppRegisterRequest otherwise. Any other pairing fails at the cast.
        JSONObject json = new JSONObject();
        try {
            json.put("appid", request.getAppId());
            json.put("pkg", request.getPkg());
            json.put("gamever", request.getGameVer());
            json.put("channel", request.getChannel());
            switch (type) {
                case 1004:
                    json.put("operation", ((TagsRequest) request).getOperation());
                    json.put("tags", new JSONArray(((TagsRequest) request).getTags()));
                    break;
                case 1005:
                    // put with a null value removes the key, so a null alias (the delete case)
                    // leaves "alias" out of the body.
                    json.put("alias", ((AliasRequest) request).getAlias());
                    break;
                default:
                    json.put("action", ((AppRegisterRequest) request).getAction());
                    json.put("state", ((AppRegisterRequest) request).getState());
            }
        } catch (JSONException e) {
            // Any fields put before the failure stay in the body that is returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
