package com.valnetec.analyse;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one EventCacheFile a level directory, so that each event is added to the same cache file.
 */
public final class EventStore {

    public static synchronized void reset() {
        caches.clear();
    }

    public static synchronized void store(String name, Map<String, Object> args, boolean important) {
        String levelDir = important ? "important" : "normal";
        EventCacheFile cache = caches.get(levelDir);
        if (cache == null) {
            cache = new EventCacheFile(levelDir);
            caches.put(levelDir, cache);
        }
        cache.storeEvent(new Event(name, args));
    }

    private static final Map<String, EventCacheFile> caches = new HashMap<String, EventCacheFile>();
}
