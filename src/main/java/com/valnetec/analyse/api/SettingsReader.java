/*
 * Settings loaded by fetchSettings and read by database and key. Each getter is given its own
 * default.
 */
package com.valnetec.analyse.api;

public interface SettingsReader {

    void fetchSettings();

    String getString(String database, String key, String defaultVal);

    int getInt(String database, String key, int defaultVal);

    boolean getBoolean(String database, String key, boolean defaultVal);
}
