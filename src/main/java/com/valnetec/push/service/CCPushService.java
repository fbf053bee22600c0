/*
 * Runs the background service that keeps a list of outgoing CachePackage requests, saves it
 * through PushCacheStore after each change, and hands packages to PushConnector as ConnectEvent(7,
 * ...). onCreate loads the saved list and, when a network is present, asks PushConnector to
 * connect. onStartCommand then queues packages (command 1), opens an app's launcher activity
 * (command 3), or broadcasts an update and reports app info (command 0). The list and the sequence
 * counter are static and guarded by the class lock, so the static helpers share them with the
 * service instance.
 */
package com.valnetec.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.valnetec.CCAnalyse;
import com.valnetec.analyse.DebugLogger;
import com.valnetec.push.service.data.AppInfoProvider;
import com.valnetec.push.service.util.ConnectionState;
import com.valnetec.push.service.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CCPushService extends Service {

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Set in onCreate and used by removePackage and onStartCommand, so those only work after the
     * service has been created.
     */
    public volatile static Context appContext = null;
    /**
     * Stays null until onCreate loads it, so the static queue methods depend on onCreate having
     * run.
     */
    private volatile static ArrayList<CachePackage> packages = null;
    private volatile static int seqCounter = 0;

    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;

    /**
     * Pre-increment makes the first seq 1; the counter lives only in memory, so numbering restarts
     * with the process.
     */
    public synchronized static int nextSeq() {
        return ++seqCounter;
    }

    /**
     * Sends the newest package, the last one in the list, and only when SessionState.ready is set;
     * an empty list or an unready session sends nothing.
     */
    public synchronized static void sendLatestPackage() {
        if (packages.size() != 0 && SessionState.ready) {
            CachePackage pack = packages.get(packages.size() - 1);
            PushConnector.send(new ConnectEvent(7, 0, 0, pack));
        }
    }

    /**
     * Removes only the first package whose seq matches, then saves the shortened list; an unknown
     * seq leaves both the list and the store untouched.
     */
    public synchronized static void removePackage(int seq) {
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getSeq() == seq) {
                packages.remove(i);
                PushCacheStore.saveCachePackages(appContext, packages);
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        Logger.info("coco push service onCreate!");
        appContext = getApplicationContext();
        DebugLogger.setEnabled(false);
        CCAnalyse.initContext(getApplicationContext(), "100000001", "");
        CCAnalyse.onEvent("cc_push_service_oncreate", true);
        //register for connectivity change
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is recorded first because the connect decision below reads the network
        // type from ConnectionState.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        ConnectionState.getInstance().setNetworkInfo(networkInfo);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, mFilter);

        Logger.debug("load cache package");
        packages = PushCacheStore.loadCachePackages(this);

        Logger.debug("start connect");
        // When the network type is "none", no connection is attempted here.
        if (!"none".equals(ConnectionState.getInstance().getNetworkType())) {
            Logger.debug("start connect");
            PushConnector.send(new ConnectEvent(0));
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service, so it is only
        // logged.
        if (intent == null) {
            Logger.debug("push service onStartCommand. intent==null, FilesDir=" + appContext.getFilesDir());
        } else {
            int command = intent.getIntExtra("command", -1);
            // Each intent sets the logger's debug flag, so an intent without "debug" turns it off.
            Logger.setDebug(intent.getBooleanExtra("debug", false));
            Logger.debug("command==" + command);
            switch (command) {
                case 1:
                    Bundle extras = intent.getExtras();
                    CachePackage pack = null;
                    if (extras != null) {
                        pack = (CachePackage) extras.get("package");
                    }
                    // A command 1 intent without the "package" extra is ignored.
                    if (pack != null) {
                        // The seq is assigned before queueing so that removePackage can later find
                        // this exact package.
                        pack.setSeq(nextSeq());
                        synchronized (CCPushService.class) {
                            packages.add(pack);
                            PushCacheStore.saveCachePackages(this, packages);
                            // 队列里只有一个package时才发送
                            if (SessionState.ready && packages.size() == 1) {
                                PushConnector.send(new ConnectEvent(7, 0, 0, pack));
                            }
                        }
                    }
                    break;
                case 3: {
                    // Any failure, such as a null package name or a failed activity lookup, is
                    // caught and printed, and the click analytics event is then skipped.
                    try {
                        String appPackage = intent.getStringExtra("package");
                        String appId = intent.getStringExtra("appId");
                        String msgId = intent.getStringExtra("msgId");
                        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName com = new ComponentName(appPackage, PushUtils.getLauncherActivityName(appContext, appPackage));
                        launcherIntent.setComponent(com);
                        startActivity(launcherIntent);

                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("appId", appId);
                        args.put("msgId", msgId);
                        CCAnalyse.onEvent("cc_push_notification_onclick", args, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 0:
                    String appPackageName = intent.getStringExtra("apppackage");
                    // The update broadcast is sent only when "apppackage" is non-empty; app info
                    // is refreshed either way and reported only when the session is both
                    // registered and ready.
                    if (appPackageName != null && appPackageName.length() != 0) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.valnetec.push.service.action.UPDATE");
                        broadcastIntent.setPackage(appPackageName);
                        broadcastIntent.putExtra("push_version", 16000);
                        CCPushService.this.sendBroadcast(broadcastIntent);
                    }
                    AppInfoProvider.getInstance(appContext).refresh();
                    if (SessionState.registered && SessionState.ready) {
                        AppInfoReporter.report(appContext);
                    }
                    break;
            }
        }
        // 若service被系统Kill掉后，它能够实现自动被重启。
        return START_STICKY;
    }

    /**
     * Cancels pending handler messages with codes 0 through 7 and clears all three session flags,
     * so sendLatestPackage and command 1 stop sending until the session is ready again.
     */
    public static void onSocketDisConnect() {
        Logger.debug("CCPushService :push service.onSocketDisConnect.");
        Handler handler = PushHandler.getHandler();
        for (int i = 0; i <= 7; i++)
            handler.removeMessages(i);
        SessionState.connecting = false;
        SessionState.ready = false;
        SessionState.registered = false;
    }

    @Override
    public void onDestroy() {
        Logger.info("push service.onDestroy.");
        // Config reset and connection close come before the connectivity receiver is unregistered.
        PushConfig.getInstance(appContext).reset();
        PushConnection.close();
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is used only through startService
        // intents.
        return null;
    }

}
