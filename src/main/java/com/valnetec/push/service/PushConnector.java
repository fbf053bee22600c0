package com.valnetec.push.service;

import android.os.Handler;

/**
 * Hands connect events to the push thread (PushHandler).
 */
public final class PushConnector {

    public static void send(ConnectEvent event) {
        Handler handler = PushHandler.getHandler();
        handler.sendMessage(handler.obtainMessage(event.type, event.arg1, event.arg2, event));
    }

    /** Like send, but ahead of what is already queued. */
    public static void post(ConnectEvent event) {
        Handler handler = PushHandler.getHandler();
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(event.type, event.arg1, event.arg2, event));
    }
}
