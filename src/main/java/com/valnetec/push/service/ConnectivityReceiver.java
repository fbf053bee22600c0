/*
 * On each connectivity broadcast, stores the active network in ConnectionState. When a network is
 * present and no session is connecting or ready, it queues connect event 0 for the push thread.
 */
package com.valnetec.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valnetec.push.service.util.ConnectionState;

/**
 * Keeps ConnectionState up to date and connects again when the network returns.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final CCPushService service;

    public ConnectivityReceiver(CCPushService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectionState.getInstance().setNetworkInfo(manager.getActiveNetworkInfo());
        // The connecting and ready flags keep this from starting a second connect while one is
        // underway or already up.
        if (ConnectionState.getInstance().getNetworkType() != "none" && !SessionState.connecting && !SessionState.ready) {
            PushConnector.send(new ConnectEvent(0));
        }
    }
}
