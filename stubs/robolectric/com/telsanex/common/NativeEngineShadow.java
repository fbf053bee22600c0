package com.telsanex.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine (a host, not part of this code): a Robolectric shadow of
 * utility's two native methods that keeps what the engine is handed.
 */
@Implements(utility.class)
public class NativeEngineShadow {

    public static String machineCode;
    public static String packageName;

    @Implementation
    protected static void nativeSetMachineCode(String code) {
        machineCode = code;
    }

    @Implementation
    protected static void nativeSetPackageName(String name) {
        packageName = name;
    }
}
