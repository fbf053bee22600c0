package com.valnetec.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server (203.0.113.10:8081 in PushCacheStore's default server list), which cannot be
 * reached here. A TCP server on 127.0.0.1 (a free port) speaking PushConnection's frames, one JSON object a line:
 * {"type":..,"seq":..,"body":"<json>"}. It answers a device's registration (1) and heartbeats (2) with its heartbeat
 * strategy, acks every other frame by the same type and seq with {"code":0} (while acking), and pushes messages as
 * type 3. It serves one device at a time, keeps the frames it received, and stops by itself after a minute.
 */
public class PushServer {
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    public volatile boolean acking = true;
    public volatile int interval = 300;
    private final ServerSocket server;
    private volatile Socket device;
    private int seq;

    public PushServer() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        long end = System.currentTimeMillis() + 60000;
        try {
            server.setSoTimeout(1000);
        } catch (IOException e) {
            return;
        }
        while (!server.isClosed() && System.currentTimeMillis() < end) {
            try (Socket s = server.accept()) {
                device = s;
                s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    JSONObject frame = new JSONObject(line);
                    received.add(frame);
                    int type = frame.getInt("type");
                    JSONObject answer = new JSONObject().put("code", 0);
                    if (type == 1 || type == 2) {
                        answer.put("interval", interval).put("timeout", 10).put("retrys", 3);
                    } else if (!acking) {
                        continue;
                    }
                    send(type, frame.getInt("seq"), answer.toString());
                }
            } catch (IOException | JSONException e) {
                // the device left, or time is up
            }
        }
        stop();
    }

    private synchronized void send(int type, int seq, String body) throws IOException, JSONException {
        OutputStream out = device.getOutputStream();
        out.write((new JSONObject().put("type", type).put("seq", seq).put("body", body) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Pushes a message to the connected device. */
    public void push(String appId, String msgId, String title, String content) throws IOException, JSONException {
        send(3, ++seq, new JSONObject().put("appid", appId).put("msgid", msgId).put("title", title).put("content", content).toString());
    }

    /** Drops the device's socket, as a network loss would. */
    public void dropDevice() throws IOException {
        device.close();
    }

    public void stop() {
        try {
            if (device != null) {
                device.close();
            }
            server.close();
        } catch (IOException e) {
            // closed already
        }
    }
}
