package com.valnetec.push.service;

/**
 * A job for the push thread: its type is the message PushHandler handles it as.
 */
public class ConnectEvent {
    final int type;
    final int arg1;
    final int arg2;
    final CachePackage pack;

    public ConnectEvent(int type) {
        this(type, 0, 0, null);
    }

    public ConnectEvent(int type, int arg1, int arg2, CachePackage pack) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.pack = pack;
    }
}
