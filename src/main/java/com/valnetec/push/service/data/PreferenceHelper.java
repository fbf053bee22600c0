/*
 * Gives the push client's stored values one shared place: the private preferences file
 * "coco_push".
 */
package com.valnetec.push.service.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push client's preferences (appId, channel).
 */
public final class PreferenceHelper {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("coco_push", Context.MODE_PRIVATE);
    }
}
