package com.valnetec.push.service.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the device is on, as the service last saw it.
 */
public final class ConnectionState {
    private static final ConnectionState instance = new ConnectionState();
    private volatile NetworkInfo networkInfo;

    public static ConnectionState getInstance() {
        return instance;
    }

    public void setNetworkInfo(NetworkInfo info) {
        networkInfo = info;
    }

    /** "none" when offline, else "wifi" or "mobile". */
    public String getNetworkType() {
        NetworkInfo info = networkInfo;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
