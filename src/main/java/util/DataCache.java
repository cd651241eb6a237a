package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next within the process (lists too big for an intent).
 * get with remove true takes the object out, so it is handed over once.
 */
public abstract class DataCache {

    private static final Map<String, Object> cache = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public static synchronized Object get(String key, boolean remove) {
        return remove ? cache.remove(key) : cache.get(key);
    }

    public static synchronized void remove(String key) {
        cache.remove(key);
    }
}
