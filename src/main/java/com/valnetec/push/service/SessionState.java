package com.valnetec.push.service;

/**
 * State of the session with the push server.
 */
public final class SessionState {
    public static volatile boolean connecting = false;
    public static volatile boolean registered = false;
    public static volatile boolean ready = false;
}
