/*
 * Process-wide holder of named settings groups, each mapping keys to string values, exposed as a
 * SettingsReader. init creates the single instance once, and the constructor loads the compressed
 * cache from disk; fetchSettings then asks the server for fresh settings, and SettingLoader merges
 * the reply back through parseSettings and rewrites the cache. Getters read under the instance
 * lock and fall back to the caller's default when a group, a key or a conversion is missing.
 * databases is package-visible so that SettingLoader can take a snapshot of it.
 */
package com.valnetec.analyse;

import com.elravik.compression.CompressUtil;
import com.elravik.compression.HttpClient;
import com.elravik.compression.HttpRequest;
import com.valnetec.analyse.api.SettingsReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingStore implements SettingsReader {

    public static void init(String appId) {
        // Later calls are ignored even with a different appId, and getInstance returns null until
        // the first call.
        if (instance == null) {
            instance = new SettingStore(appId);
        }
    }
    
    public static SettingsReader getInstance() {
        return instance;
    }
    
    private SettingStore(String appId) {
        this.appId = appId;
        Logger.log("load setting from cache");
        // Loads the cached copy synchronously so getters serve earlier server values before any
        // fetch has been applied.
        parseSettings(readCache());
    }
    
    @Override
    public final synchronized void fetchSettings() {
        String url = "http://config.example/" + makeParams();
        Logger.log("get setting from " + url);
        // The reply is applied by the SettingLoader callback, not by this method.
        HttpClient.getInstance().send(new HttpRequest(url), new SettingLoader(this));
    }
    
    private synchronized Object getValue(String database, String key) {
        // Passing create=false keeps lookups from adding empty groups.
        Map<String, Object> db = getDatabase(database, false);
        if (db != null) {
            return db.get(key);
        }
        return null;
    }
    
    @Override
    public final synchronized String getString(String database, String key, String defaultVal) {
        Object val = getValue(database, key);
        if (val != null) {
            return String.valueOf(val);
        }
        return defaultVal;
    }
    
    @Override
    public final synchronized int getInt(String database, String key, int defaultVal) {
        Object val = getValue(database, key);
        if (val != null) {
            try {
                // Values are stored as strings, so "42" gives 42, while "4.2" or "abc" throws, is
                // logged and yields defaultVal.
                return Integer.parseInt(String.valueOf(val));
            } catch (Exception e) {
                Logger.error("setting parse int exception " + e.getMessage());
            }
        }
        return defaultVal;
    }

    @Override
    public final synchronized boolean getBoolean(String database, String key, boolean defaultVal) {
        Object val = getValue(database, key);
        if (val != null) {
            try {
                // Boolean.valueOf does not throw: "true" in any case gives true, and anything
                // else, e.g. "yes", gives false rather than defaultVal.
                return Boolean.valueOf(String.valueOf(val));
            } catch (Exception e) {
                Logger.error("setting parse boolean exception " + e.getMessage());
            }
        }
        return defaultVal;
    }
    
    private Map<String, Object> getDatabase(String database, boolean create) {
        Map<String, Object> data = databases.get(database);
        if (create && data == null) {
            data = new HashMap<String, Object>();
            databases.put(database, data);
        }
        return data;
    }

    /**
     * Builds the query string for fetchSettings; on any exception it returns "", so the request is
     * sent without parameters.
     */
    private static String makeParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("4", DeviceInfo.getDeviceId());
            object.put("5", "0.1.6");
            object.put("7", AppInfo.getAppId());
            object.put("8", AppInfo.getChannel());
            object.put("9", AppInfo.getPackageName());
            object.put("47", DeviceInfo.getDeviceModel());
            Logger.log("make params " + object.toString());
            List<String> array = new ArrayList<String>();
            array.add(DeviceInfo.getDeviceId());
            array.add("0.1.6");
            array.add(AppInfo.getAppId());
            array.add(AppInfo.getChannel());
            array.add(AppInfo.getPackageName());
            array.add(DeviceInfo.getDeviceModel());
            // signature over the parameter values, each followed by '&'
            String signText = "";
            for (int i = 0; i < array.size(); i++) {
                // Values d, 0.1.6, a, c, p and m, for example, give "d&0.1.6&a&c&p&m&", including
                // the trailing '&'.
                signText += array.get(i) + "&";  
            }
            String md5 = HashUtil.md5(signText);
            object.put("99", md5);
            Logger.log("make params md5 " + md5);
            Iterator<?> it = object.keys();
            String result = "?";
            while (it.hasNext()) {
                String key = it.next().toString();
                // Each value is URL-encoded as UTF-8 and every pair ends with '&', giving e.g.
                // "?k1=v1&k2=v2&".
                result += key + "=" + URLEncoder.encode(object.getString(key), "UTF-8") + "&";
            }
            return result;
        } catch (Exception e) {
            Logger.log("makeParams execption, " + e.getMessage());
        }
        return "";
    }

    /**
     * Merges rather than replaces: keys absent from the input are kept and matching keys are
     * overwritten. Expects {group:{key:"text"}}, and only string values are kept, so
     * {"a":{"x":"1","y":2}} stores x alone. A null input, as on a first run with no cache, does
     * nothing.
     */
    final void parseSettings(String settings) {
        if (settings != null) {
            Logger.log("read setting cache: " + settings);
            try {
                JSONObject object = new JSONObject(settings);
                Iterator<?> keys = object.keys();
                while(keys.hasNext()) {
                    String key = (String) keys.next();
                    Object val = object.get(key);
                    if (val instanceof JSONObject) {
                        Iterator<?> it = ((JSONObject) val).keys();
                        while (it.hasNext()) {
                            String k = (String) it.next();
                            Object v = ((JSONObject) val).get(k);
                            if (v instanceof String) {
                                Map<String, Object> database = getDatabase(key, true);
                                if (database != null) {
                                    database.put(k, v);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Entries parsed before the JSONException stay stored.
                Logger.log("load setting exception " + e.getMessage());
            }
        }
    }
    
    final String getCachePath() {
      String rootPath = FileUtil.getRootPath();
      // Root "/sd/" and appId "A" give "/sd/joyCache/setting/A/cache", the same path SettingLoader
      // writes to.
      return rootPath + "joyCache/setting/" + appId + "/cache";
    }

    // reads and decompresses the cached settings file
    private String readCache() {
        String cachePath = getCachePath();
        byte[] buffer = null;
        try {
            // A missing or unreadable file is logged and leaves buffer null, so readCache returns
            // null.
            buffer = SettingLoader.readFile(cachePath);
        } catch (IOException e) {
            Logger.log("read setting cache failed");
        }
        String settings = null;
        if (buffer != null) {
            try {
                settings = CompressUtil.decompressToString(buffer);
            } catch (UnsupportedEncodingException e) {
                Logger.log("get cache UnsupportedEncodingException " + e.getMessage());
            } catch (DataFormatException e) {
                Logger.log("get cache DataFormatException " + e.getMessage());
            }
        }
        return settings;
	}

	private static SettingStore instance = null;
    /**
     * Maps group name to its key/value map; groups are created only by parseSettings through
     * getDatabase(..., true).
     */
    Map<String, Map<String, Object>> databases = new HashMap<String, Map<String, Object>>();
    private String appId = "Default";
}
