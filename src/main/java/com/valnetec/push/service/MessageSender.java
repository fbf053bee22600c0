package com.valnetec.push.service;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app (package pkg) a result by broadcast: the type of message, the result code, the method (package type) and its JSON.
 */
public final class MessageSender {

    public static void send(Context context, String action, int type, int code, int methodId, String json, String pkg) {
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        intent.putExtra("type", type);
        intent.putExtra("code", code);
        intent.putExtra("method", methodId);
        intent.putExtra("body", json);
        context.sendBroadcast(intent);
    }
}
