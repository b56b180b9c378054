/*
 * Keeps one shared map of objects by key for the whole process. A put replaces any earlier value,
 * and get returns null for an unknown key.
 */
package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One process-wide pool of shared objects by key. */
public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    public static Object getInstance(String key) {
        return POOL.get(key);
    }

    /**
     * ConcurrentHashMap rejects null, so a null key or value throws NullPointerException.
     */
    public static void putInstance(String key, Object value) {
        POOL.put(key, value);
    }
}
