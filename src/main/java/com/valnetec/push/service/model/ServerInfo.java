/*
 * Plain host and port pair; both fields are final and set once in the constructor, which checks
 * neither value.
 */
package com.valnetec.push.service.model;

/**
 * A push server's address.
 */
public class ServerInfo {
    private final String host;
    private final int port;

    public ServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
