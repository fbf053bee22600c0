package com.telsanex.hxsg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
