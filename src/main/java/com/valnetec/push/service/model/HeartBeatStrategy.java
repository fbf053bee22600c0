package com.valnetec.push.service.model;

/**
 * Heartbeats: one every interval seconds, answered within timeout seconds, retries missed answers before the socket is given up.
 */
public class HeartBeatStrategy {
    private int interval;
    private int timeout;
    private int retries;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
}
