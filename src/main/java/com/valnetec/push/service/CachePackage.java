package com.valnetec.push.service;

import java.io.Serializable;

/**
 * A package queued for the push server: its type (method id), its JSON body and the seq the server acks it by.
 */
public class CachePackage implements Serializable {
    private final int type;
    private final String body;
    private int seq;

    public CachePackage(int type, String body) {
        this.type = type;
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
