/*
 * Handles the settings server's HTTP reply: when status is "ok" it merges the data object into the
 * SettingStore given at construction, then writes every group that store holds, compressed, to the
 * store's cache path so the next start-up can load it. Also provides the byte-level file readers
 * used by both the settings cache and the event cache.
 */
package com.valnetec.analyse;

import com.elravik.compression.CompressUtil;
import com.elravik.compression.HttpCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLoader implements HttpCallback {

    @Override
    public void onResponse(final String response) {
        Logger.log("load setting from server " + response);
        try {
            JSONObject result = new JSONObject(response);
            // getString throws when status is missing, which lands in the outer catch, so nothing
            // is merged or written.
            String status = result.getString("status");
            if (status.equals("ok")) {
                JSONObject settings = result.getJSONObject("data");
                if (settings != null) {
                    JSONObject cache = new JSONObject();
                    // Locks the same monitor the store's synchronized getters use, so readers
                    // never see a half-merged state and the snapshot matches the merge.
                    synchronized (store) {
                        store.parseSettings(settings.toString());
                        // The snapshot takes every group, including ones kept from earlier loads
                        // that this reply did not mention.
                        for (Map.Entry<String, Map<String, Object>> db : store.databases.entrySet()) {
                            String key = db.getKey();
                            Map<String, Object> data = db.getValue();
                            try {
                                cache.put(key, new JSONObject(data));
                            } catch (JSONException e) {
                                Logger.log("save cache exception " + e.getMessage());
                            }
                        }
                    }
                    String cachePath = store.getCachePath();
                    try {     
                        // Written after the lock is released; the cache file is replaced as a
                        // whole.
                        EventCacheFile.writeFile(cachePath, CompressUtil.compressString(cache.toString()));
                    } catch (IOException e) {
                        Logger.log("write file exception " + e.getMessage());
                    }
                }
            }
        } catch (JSONException e) {
            Logger.log("loadSettingFromServer exception, " + e.getMessage());
        }
    }

    @Override
    public void onFailure() {
        // Only logs, so the settings loaded earlier stay in use.
        Logger.log("load setting from server failed");
    }
    
    SettingLoader(SettingStore store) {
        this.store = store;
    }
    
    public SettingLoader() {
    }
    
    public static synchronized byte[] readFile(String fName) throws IOException {
        File fp = new File(fName);
        return readFileBytes(fp);
    }
    
    public static synchronized byte[] readFileBytes(File fp) throws IOException {
        if (fp == null) {
            throw new NullPointerException("failed to read file with null fp pointer");
        }

        try (InputStream input = new FileInputStream(fp)) {
            // Reads in chunks of up to 1000 bytes until read returns -1, so an empty file yields
            // an empty array and a 2500-byte file needs at least three reads.
            final byte[] buffer = new byte[1000];
            BufferedInputStream bis = new BufferedInputStream(input, 1000);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (;;) {
                int count = bis.read(buffer, 0, 1000);
                if (count < 0) {
                    break;
                } else {
                    output.write(buffer, 0, count);
                }
            }
            return output.toByteArray();
        }
    }
    
    SettingStore store;
}
