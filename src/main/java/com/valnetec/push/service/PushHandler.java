/*
 * Runs the push connection on one background thread, so connecting, reading, writing and
 * heartbeats never overlap. Heartbeats chain themselves: each beat that is written (2) arms a
 * timeout (5). An answer, through beatAnswered, cancels both and schedules the next beat. Timeouts
 * past the strategy's retries drop the socket (3), which schedules a reconnect (4) after the
 * connect strategy's next delay.
 */
package com.valnetec.push.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valnetec.push.service.model.HeartBeatStrategy;
import com.valnetec.push.service.util.Logger;

import org.json.JSONException;

/**
 * The push thread: 0 connect, 1 a frame received, 2 heartbeat, 3 socket dropped, 4 reconnect,
 * 5 heartbeat unanswered, 7 send a queued package.
 */
public final class PushHandler extends Handler {
    private static PushHandler handler;
    /**
     * Counts heartbeat timeouts in a row; beatAnswered sets it back to zero.
     */
    private static int missedBeats;

    private PushHandler(Looper looper) {
        super(looper);
    }

    public static synchronized Handler getHandler() {
        // A thread whose looper has ended would drop every message, so a new thread and handler
        // take its place.
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("coco-push");
            thread.start();
            handler = new PushHandler(thread.getLooper());
        }
        return handler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages sent with sendEmptyMessage carry no event, so only cases 1 and 7 read it.
        ConnectEvent event = (ConnectEvent) msg.obj;
        PushConfig config = PushConfig.getInstance(CCPushService.appContext);
        HeartBeatStrategy beat = config.getBeatStrategy();
        switch (msg.what) {
            case 0:
                PushConnection.open();
                break;
            case 1:
                try {
                    PushConnection.receive(event.pack);
                } catch (JSONException e) {
                    Logger.error("push frame not understood: " + event.pack.getBody());
                }
                break;
            case 2:
                if (PushConnection.write(new CachePackage(2, "{}"))) {
                    // The timeout is in seconds: a timeout of 10 arms message 5 after 10000 ms. No
                    // timeout is armed when the write fails.
                    sendEmptyMessageDelayed(5, beat.getTimeout() * 1000L);
                }
                break;
            case 3:
                PushConnection.close();
                sendEmptyMessageDelayed(4, config.getConnectStrategy().nextPeriod());
                break;
            case 4:
                config.getConnectStrategy().connect();
                break;
            case 5:
                // With 2 retries, the first and second timeouts send the beat again, and the third
                // makes missedBeats 3, which is above 2, so the socket is dropped.
                if (++missedBeats > beat.getRetries()) {
                    sendEmptyMessage(3);
                } else {
                    sendEmptyMessage(2);
                }
                break;
            case 7:
                PushConnection.write(event.pack);
                break;
        }
    }

    /** The server answered a heartbeat (or the registration): the next one follows after the interval. */
    static void beatAnswered(int interval) {
        missedBeats = 0;
        // The static handler must already exist through getHandler. Removing 5 stops the pending
        // timeout, and removing 2 keeps two beat chains from running at once.
        handler.removeMessages(5);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, interval * 1000L);
    }
}
