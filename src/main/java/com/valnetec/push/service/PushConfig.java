package com.valnetec.push.service;

import android.content.Context;

import com.valnetec.push.service.model.HeartBeatStrategy;

/**
 * The service's connection settings: the reconnect strategy and the heartbeat strategy (kept in the cache).
 */
public final class PushConfig {
    private static PushConfig instance;
    private Context context;
    private ConnectStrategy connectStrategy;
    private HeartBeatStrategy beatStrategy;

    public static synchronized PushConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PushConfig();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized ConnectStrategy getConnectStrategy() {
        if (connectStrategy == null) {
            connectStrategy = new PushCacheStore(this, context, 0);
        }
        return connectStrategy;
    }

    public synchronized HeartBeatStrategy getBeatStrategy() {
        if (beatStrategy == null) {
            beatStrategy = PushCacheStore.loadBeatStrategy(context);
        }
        return beatStrategy;
    }

    public synchronized void setBeatStrategy(HeartBeatStrategy strategy) {
        PushCacheStore.saveBeatStrategy(context, strategy);
        beatStrategy = strategy;
    }

    /** Starts the reconnect periods again and reloads the heartbeat strategy when next asked. */
    public synchronized void reset() {
        connectStrategy = null;
        beatStrategy = null;
    }
}
