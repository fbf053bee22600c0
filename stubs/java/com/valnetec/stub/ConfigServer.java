package com.valnetec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the analytics config server (http://config.example/), which cannot be reached here.
 * It listens on 127.0.0.1; runs reach it by setting the JVM's http.proxyHost/http.proxyPort to it
 * ({@link #useAsProxy()}). It answers every request with the settings it was given, as
 * {"status":"ok","data":{...}}, or with {"status":"error"} while it has none.
 */
public class ConfigServer implements HttpHandler {

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The settings to serve, a JSON object of databases of key/value pairs; null answers an error. */
    public synchronized void setSettings(String data) {
        this.data = data;
    }

    /** The query string of the last request (the device's parameters). */
    public synchronized String getLastQuery() {
        return lastQuery;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        synchronized (this) {
            lastQuery = exchange.getRequestURI().getRawQuery();
            answer = data == null ? "{\"status\":\"error\"}" : "{\"status\":\"ok\",\"data\":" + data + "}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private final HttpServer server;
    private String data;
    private String lastQuery;
}
