/*
 * Keeps the single socket to the push server and moves frames across it. open runs on the push
 * thread: it tries each cached server until one connects, starts a reader thread and writes the
 * registration. The reader turns each line into a CachePackage and hands it to the push thread as
 * event 1. receive then acts on the type: the registration answer, a heartbeat answer, a pushed
 * message, or the answer to a queued app package. The shared state is the static socket,
 * SessionState's flags and CCPushService's queue, which is changed under the CCPushService.class
 * lock.
 */
package com.valnetec.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valnetec.push.service.data.AppInfoProvider;
import com.valnetec.push.service.model.HeartBeatStrategy;
import com.valnetec.push.service.model.ServerInfo;
import com.valnetec.push.service.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The socket to the push server. One JSON frame a line: {"type":..,"seq":..,"body":"<json>"}.
 * The device sends 1 (register), 2 (heartbeat) and its packages; the server answers each with the same type and seq,
 * and pushes messages as type 3.
 */
public final class PushConnection {
    /**
     * Null when there is no connection; open sets it only after a connect succeeds, and close
     * clears it. It is volatile because the push thread, the reader thread and writers all read
     * it.
     */
    private static volatile Socket socket;

    /** Connects to the first server of the list that answers and registers; runs on the push thread. */
    static void open() {
        // A connect event that arrives while a socket is open or an attempt is underway does
        // nothing.
        if (socket != null || SessionState.connecting) {
            return;
        }
        Context context = CCPushService.appContext;
        // Set before any server is tried; receive clears it when the registration is answered.
        SessionState.connecting = true;
        for (ServerInfo server : PushCacheStore.loadServerList(context)) {
            Socket s = new Socket();
            try {
                // The heartbeat timeout, in seconds, also serves as the connect timeout; for
                // example, a timeout of 10 waits up to 10000 ms on each server before moving to
                // the next.
                s.connect(new InetSocketAddress(server.getHost(), server.getPort()),
                        PushConfig.getInstance(context).getBeatStrategy().getTimeout() * 1000);
                socket = s;
                // The reader is given this socket rather than the field, so when it ends it can
                // tell whether its socket is still the current one.
                new Thread(() -> read(s), "coco-push-read").start();
                write(new CachePackage(1, AppInfoProvider.toJson(1, AppInfoProvider.getInstance(context).getAppInfo())));
                // an unanswered registration is retried and then dropped like an unanswered heartbeat
                PushHandler.getHandler().sendEmptyMessageDelayed(5, PushConfig.getInstance(context).getBeatStrategy().getTimeout() * 1000L);
                return;
            } catch (IOException e) {
                Logger.debug("connect " + server.getHost() + ":" + server.getPort() + " failed: " + e.getMessage());
            }
        }
        // Reached only when no listed server accepted a connection, including when the list is
        // empty. It sends the same event 3 that the reader sends when a socket ends.
        PushConnector.send(new ConnectEvent(3));
    }

    private static void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // One frame per line. The loop ends when the server closes the stream; a read error or
            // a malformed frame also ends it, through the catch.
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject frame = new JSONObject(line);
                // The body is a JSON string inside the frame, so it is kept as text for receive to
                // parse.
                CachePackage pack = new CachePackage(frame.getInt("type"), frame.getString("body"));
                pack.setSeq(frame.getInt("seq"));
                PushConnector.send(new ConnectEvent(1, 0, 0, pack));
            }
        } catch (IOException | JSONException e) {
            Logger.debug("push socket: " + e.getMessage());
        }
        // Only the current socket reports its end. After close has cleared the field, or a newer
        // socket has replaced it, no event 3 is sent.
        if (s == socket) {
            PushConnector.send(new ConnectEvent(3));
        }
    }

    /** Sends one frame (a new seq when it has none); false when there is no socket or it fails. */
    static synchronized boolean write(CachePackage pack) {
        // The method's lock keeps seq assignment and frames from different threads from
        // interleaving. Seq 0 means unassigned, and a package written again keeps its seq, so the
        // server's answer still matches.
        if (pack.getSeq() == 0) {
            pack.setSeq(CCPushService.nextSeq());
        }
        try {
            JSONObject frame = new JSONObject().put("type", pack.getType()).put("seq", pack.getSeq()).put("body", pack.getBody());
            // With no socket this throws NullPointerException, which the catch turns into false.
            OutputStream out = socket.getOutputStream();
            out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            Logger.debug("push send failed: " + e.getMessage());
            return false;
        }
    }

    /** A frame from the server; runs on the push thread. */
    static void receive(CachePackage pack) throws JSONException {
        Context context = CCPushService.appContext;
        JSONObject body = new JSONObject(pack.getBody());
        // Any answer can carry a new heartbeat strategy, detected by the interval key. timeout and
        // retrys must then be present too, or getInt throws JSONException to the caller.
        if (body.has("interval")) {
            HeartBeatStrategy beat = new HeartBeatStrategy();
            beat.setInterval(body.getInt("interval"));
            beat.setTimeout(body.getInt("timeout"));
            beat.setRetries(body.getInt("retrys"));
            PushConfig.getInstance(context).setBeatStrategy(beat);
        }
        switch (pack.getType()) {
            case 1:
                SessionState.connecting = false;
                SessionState.registered = true;
                // reset drops both cached strategies, so getBeatStrategy on the next line reloads
                // from the cache, where setBeatStrategy above has already saved any new one.
                PushConfig.getInstance(context).reset();
                PushHandler.beatAnswered(PushConfig.getInstance(context).getBeatStrategy().getInterval());
                // AppInfoReporter posts its work to the push handler instead of sending from here.
                AppInfoReporter.report(context);
                // under the queue's lock, so a package queued meanwhile is sent once, here or by the service
                synchronized (CCPushService.class) {
                    SessionState.ready = true;
                    CCPushService.sendLatestPackage();
                }
                break;
            case 2:
                PushHandler.beatAnswered(PushConfig.getInstance(context).getBeatStrategy().getInterval());
                break;
            case 3:
                notify(context, body);
                break;
            // Answers to the app reports need no handling, since AppInfoReporter removes its cache
            // entries as soon as the write succeeds.
            case 1001:
            case 1002:
                break;
            default:
                // Any other type answers one of the app's queued packages. Its seq removes it from
                // CCPushService's queue, the next package is sent, and the app gets the answer by
                // broadcast with the body's code, or 0 when absent.
                synchronized (CCPushService.class) {
                    CCPushService.removePackage(pack.getSeq());
                    CCPushService.sendLatestPackage();
                }
                MessageSender.send(context, "com.valnetec.push.service.action.RECEIVE", 1, body.optInt("code"),
                        pack.getType(), pack.getBody(), PushUtils.getPackageName(context));
        }
    }

    /** Shows a pushed message; tapping it starts the service with command 3. */
    private static void notify(Context context, JSONObject message) {
        // The msgid's hash is the id of both the notification and its PendingIntent. A repeated
        // msgid therefore replaces the earlier notification, and all messages without a msgid
        // share one.
        String msgId = message.optString("msgid");
        Intent click = new Intent("coco.push.service");
        click.setPackage(context.getPackageName());
        click.putExtra("command", 3);
        // pkg falls back to this app's package when the message names none.
        click.putExtra("package", message.optString("pkg", context.getPackageName()));
        click.putExtra("appId", message.optString("appid"));
        click.putExtra("msgId", msgId);
        PendingIntent tap = PendingIntent.getService(context, msgId.hashCode(), click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // From API 26 a notification needs a channel; creating the same channel again for later
        // messages does not make a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("coco_push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "coco_push");
        }
        manager.notify(msgId.hashCode(), builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.optString("title")).setContentText(message.optString("content"))
                .setAutoCancel(true).setContentIntent(tap).build());
    }

    /** Closes the socket and ends the session. */
    public static void close() {
        // The field is cleared before the socket is closed, so the reader thread, ending on the
        // closed socket, sees it is no longer current and sends no event 3.
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.debug("push socket close: " + e.getMessage());
            }
        }
        // CCPushService is told even when there was no socket to close.
        CCPushService.onSocketDisConnect();
    }
}
