package com.valnetec.push.service;

/**
 * When and how the service connects to the push server again.
 */
public interface ConnectStrategy {
    int getType();

    int getPeriod();

    /** The delay before the next attempt, in milliseconds. */
    long nextPeriod();

    boolean connect();
}
