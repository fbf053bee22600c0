package com.valnetec.push.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * What the push client offers the app (PushClient hands each call to its implementation).
 */
public interface PushClientApi {
    void init(Activity activity);

    void startPush(Context context);

    void stopPush(Context context);

    void setTags(Context context, List<String> tags);

    void delTags(Context context, List<String> tags);

    void setAlias(Context context, String alias);

    void delAlias(Context context);
}
