/*
 * Exercises CCPush's client calls and CCPushService under Robolectric against a PushServer stub
 * that records each frame it receives as JSON with a type and a string body, plus a ConfigServer
 * proxy. Setup gives the app CC_APPID and CC_CHANNEL meta-data and caches the stub's port in the
 * server list the service connects to. Client calls such as startPush or setTags only queue a
 * service intent, so runStartedService feeds that intent to a ServiceController created once and
 * reused, and body waits for the Nth frame of a type. SessionState's static flags show when the
 * session is ready.
 */
package com.valnetec.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.elravik.compression.CompressUtil;
import com.telsanex.hxsg.Main;
import com.valnetec.CCPush;
import com.valnetec.analyse.EventCacheFile;
import com.valnetec.analyse.SettingLoader;
import com.valnetec.push.service.CCPushService;
import com.valnetec.push.service.CachePackage;
import com.valnetec.push.service.PushCacheStore;
import com.valnetec.push.service.PushConfig;
import com.valnetec.push.service.PushUtils;
import com.valnetec.push.service.SessionState;
import com.valnetec.push.service.data.PreferenceHelper;
import com.valnetec.push.service.model.ServerInfo;
import com.valnetec.stub.ConfigServer;
import com.valnetec.stub.PushServer;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PushServer server;
    private final ConfigServer config;
    private Activity activity;
    private ServiceController<CCPushService> service;

    public CCPushTest() throws Exception {
        server = new PushServer();
        config = new ConfigServer();
    }

    @Before
    public void setUp() {
        config.useAsProxy();
        Bundle meta = new Bundle();
        meta.putString("CC_APPID", "app1");
        meta.putString("CC_CHANNEL", "ch1");
        // The app id and channel are read from manifest meta-data, so they are injected through
        // the shadow package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        useServer(server.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
        config.stop();
    }

    private void useServer(int port) {
        // Caches a single server entry on the loopback address; saveServerList reports success as
        // a boolean.
        assertTrue(PushCacheStore.saveServerList(app, Collections.singletonList(new ServerInfo("127.0.0.1", port))));
    }

    /**
     * Polls up to 100 times, draining the main looper and sleeping 50 ms each round, about five
     * seconds, then asserts the condition.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Runs the service for the next intent the client started. */
    private Intent runStartedService() throws Exception {
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        // The first started intent also creates the service; later ones reuse it so the session
        // carries over between commands.
        if (service == null) {
            service = Robolectric.buildService(CCPushService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return intent;
    }

    private void startReadyService() throws Exception {
        // Creating the service with no start intent is enough for it to connect; the wait ends
        // when SessionState.ready turns true.
        service = Robolectric.buildService(CCPushService.class).create();
        await(() -> SessionState.ready);
    }

    /** The body of the index-th frame of this type the server received, waiting for it. */
    private JSONObject body(int type, int index) throws Exception {
        // Rebuilds the matching list each round from the stub's frames until it holds more than
        // index entries, so index 1 of type 1005 needs two such frames; if they never arrive, get
        // throws IndexOutOfBoundsException.
        List<JSONObject> frames = new ArrayList<JSONObject>();
        for (int i = 0; i < 100 && frames.size() <= index; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            frames.clear();
            for (JSONObject frame : server.received) {
                if (frame.getInt("type") == type) {
                    frames.add(new JSONObject(frame.getString("body")));
                }
            }
        }
        return frames.get(index);
    }

    @Test
    public void initRegistersAndReportsTheApp() throws Exception {
        CCPush.init(activity);
        Intent intent = runStartedService();
        // init starts the service with command 0, saves the app id from meta-data and broadcasts
        // the UPDATE action.
        assertEquals(0, intent.getIntExtra("command", -1));
        assertEquals("app1", PreferenceHelper.getPreferences(app).getString("appId", null));
        assertEquals("com.valnetec.push.service.action.UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // After init the server sees type 1 with the app id, 1001 with the register action and
        // 1002 with the app list.
        assertEquals("app1", body(1, 0).getString("appid"));
        assertEquals("register", body(1001, 0).getString("action"));
        assertEquals("app1", body(1002, 0).getJSONArray("applist").getJSONObject(0).getString("appid"));
        // Once answered, the pending register and device-submit records are removed from the
        // cache.
        await(() -> PushCacheStore.loadLastAppRegister(app) == null && PushCacheStore.loadDeviceSubmit(app) == null);
    }

    @Test
    public void serviceSendsCachedPackagesBeatsAndReconnects() throws Exception {
        // Two alias packages are queued before the service starts; they must go out newest first,
        // b then a, and the queue must then empty.
        PushCacheStore.saveCachePackages(app, new ArrayList<CachePackage>(Arrays.asList(
                new CachePackage(1005, "{\"alias\":\"a\"}"), new CachePackage(1005, "{\"alias\":\"b\"}"))));
        // The stub hands back a 120-second beat interval, which must be stored as the beat
        // strategy.
        server.interval = 120;
        startReadyService();
        assertEquals("b", body(1005, 0).getString("alias"));
        assertEquals("a", body(1005, 1).getString("alias"));
        await(() -> PushCacheStore.loadCachePackages(app).isEmpty());
        assertEquals(120, PushCacheStore.loadBeatStrategy(app).getInterval());

        // Advancing the looper clock by that interval must send a heartbeat frame of type 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNotNull(body(2, 0));

        // After the stub drops the device the session stops being ready and the first reconnect
        // delay is 3 to 12 seconds; advancing by it reconnects.
        server.dropDevice();
        await(() -> !SessionState.ready);
        int period = PushConfig.getInstance(app).getConnectStrategy().getPeriod();
        assertTrue(period >= 3 && period <= 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(period));
        await(() -> SessionState.ready);
        // Destroying the service clears the registered flag; service is nulled so tearDown does
        // not destroy it again.
        service.destroy();
        service = null;
        assertFalse(SessionState.registered);
    }

    @Test
    public void startAndStopPushSendTheState() throws Exception {
        startReadyService();
        CCPush.startPush(activity);
        runStartedService();
        // startPush sends frame 1003 with state login and stopPush the same type with logout.
        assertEquals("login", body(1003, 0).getString("state"));
        CCPush.stopPush(activity);
        runStartedService();
        assertEquals("logout", body(1003, 1).getString("state"));
    }

    @Test
    public void tagsAndAliasAreSentAndAnswered() throws Exception {
        startReadyService();
        CCPush.setTags(activity, Arrays.asList("vip", "level_9"));
        runStartedService();
        assertEquals("set", body(1004, 0).getString("operation"));
        // Each answered tag or alias call produces a broadcast with its method and code 0; four
        // calls give four broadcasts.
        await(() -> shadowOf(app).getBroadcastIntents().size() == 1);
        Intent answer = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(1004, answer.getIntExtra("method", 0));
        assertEquals(0, answer.getIntExtra("code", -1));
        CCPush.delTags(activity, Arrays.asList("vip"));
        runStartedService();
        assertEquals("del", body(1004, 1).getString("operation"));
        CCPush.setAlias(activity, "hero");
        runStartedService();
        assertEquals("hero", body(1005, 0).getString("alias"));
        CCPush.delAlias(activity);
        runStartedService();
        // delAlias sends a 1005 frame with no alias key at all.
        assertFalse(body(1005, 1).has("alias"));
        await(() -> shadowOf(app).getBroadcastIntents().size() == 4);

        // A space in the alias or an empty tag is rejected without starting the service: the last
        // broadcast carries code 20001 and the one before it method 1005.
        CCPush.setAlias(activity, "bad alias");
        CCPush.setTags(activity, Arrays.asList("ok", ""));
        assertNull(shadowOf(app).getNextStartedService());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(20001, broadcasts.get(broadcasts.size() - 1).getIntExtra("code", 0));
        assertEquals(1005, broadcasts.get(broadcasts.size() - 2).getIntExtra("method", 0));
    }

    @Test
    public void pushedMessageNotifiesAndOpensTheApp() throws Exception {
        startReadyService();
        // A pushed message posts one notification whose content intent carries command 3 back to
        // the service.
        server.push("app1", "m1", "Hello", "A new hero");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(3, tap.getIntExtra("command", -1));
        // Running that intent opens Main and records an important click event with the message and
        // app ids, read as the last entry of the event file.
        service.withIntent(tap).startCommand(0, 2);
        assertEquals(new ComponentName(app, Main.class), shadowOf(app).getNextStartedActivity().getComponent());
        File[] events = new File(EventCacheFile.getCacheDir() + "/important").listFiles();
        JSONArray stored = new JSONArray(CompressUtil.decompressToString(SettingLoader.readFileBytes(events[0])));
        JSONObject click = stored.getJSONObject(stored.length() - 1);
        assertEquals("cc_push_notification_onclick", click.getString("name"));
        assertEquals("m1", click.getJSONObject("args").getString("msgId"));
        assertEquals("app1", click.getJSONObject("args").getString("appId"));
    }

    @Test
    public void packageStaysQueuedUntilAckedAlsoWhileServerIsUnreachable() throws Exception {
        // Binding and closing a socket leaves a port that refuses connections, so the service
        // cannot get ready and schedules a reconnect with a positive period.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        useServer(closed.getLocalPort());
        service = Robolectric.buildService(CCPushService.class).create();
        await(() -> PushConfig.getInstance(app).getConnectStrategy().getPeriod() > 0);
        assertFalse(SessionState.ready);
        CCPush.startPush(activity);
        runStartedService();
        // While offline, startPush's package stays in the queue.
        assertEquals(1, PushCacheStore.loadCachePackages(app).size());

        // With acking off the stub takes the frame but sends no acknowledgement, so the package
        // must stay queued; the connectivity broadcast makes the service reconnect to the restored
        // port.
        server.acking = false;
        useServer(server.getPort());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("login", body(1003, 0).getString("state"));
        assertEquals(1, PushCacheStore.loadCachePackages(app).size());
    }

    @Test
    public void rulesOfParamsPeriodsAndCacheFiles() throws Exception {
        // A valid param is non-empty and has no spaces; a 41-character one is rejected.
        assertTrue(PushUtils.isValidParam("level_9"));
        assertFalse(PushUtils.isValidParam(""));
        assertFalse(PushUtils.isValidParam("a b"));
        assertFalse(PushUtils.isValidParam("12345678901234567890123456789012345678901"));

        PushCacheStore strategy = new PushCacheStore();
        // The first reconnect period is random in 3000-12000 ms; later calls step through 60, 180,
        // 300 and 600 seconds and then stay at 600.
        long first = strategy.nextPeriod();
        assertTrue(first >= 3000 && first <= 12000);
        assertEquals(Arrays.asList(60000L, 180000L, 300000L, 600000L, 600000L), Arrays.asList(strategy.nextPeriod(),
                strategy.nextPeriod(), strategy.nextPeriod(), strategy.nextPeriod(), strategy.nextPeriod()));

        assertTrue(PushCacheStore.loadCachePackages(app).isEmpty());
        // With no files the beat interval defaults to 300 and the package queue is empty; the
        // broken files written next must give the same defaults.
        assertEquals(300, PushCacheStore.loadBeatStrategy(app).getInterval());
        String dir = app.getFilesDir() + "/joyCache/push/";
        com.valnetec.push.service.util.CacheFileUtil.writeFile(app, "{interval:", dir + "beatStrategy");
        com.valnetec.push.service.util.CacheFileUtil.writeFile(app, "#x;", dir + "cachePackage");
        assertEquals(300, PushCacheStore.loadBeatStrategy(app).getInterval());
        assertTrue(PushCacheStore.loadCachePackages(app).isEmpty());
        // a body keeps its ';' and '#', and the server list stays in the app's own files
        String body = "{\"tags\":[\"a;b\",\"#1\"]}";
        PushCacheStore.saveCachePackages(app, new ArrayList<CachePackage>(Arrays.asList(new CachePackage(1004, body))));
        assertEquals(body, PushCacheStore.loadCachePackages(app).get(0).getBody());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        useServer(4321);
        // The stored line is '#' followed by host and port separated by ';'.
        assertEquals("#127.0.0.1;4321", com.valnetec.push.service.util.CacheFileUtil.readFile(dir + "serverList"));
        assertEquals(4321, PushCacheStore.loadServerList(app).get(0).getPort());

        // Without meta-data, init saves no app id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        CCPush.init(activity);
        assertFalse(PreferenceHelper.getPreferences(app).contains("appId"));
    }
}
