/* Stand-in for the ERP platform's distributed cache: string entries in memory, with optional time-outs. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    /**
     * Key -> (value, expiry time in ms).
     */
    private final Map<String, Map.Entry<String, Long>> entries = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        entries.put(key, Map.entry(value, Long.MAX_VALUE));
    }

    public void put(String key, String value, int timeoutSeconds) {
        entries.put(key, Map.entry(value, System.currentTimeMillis() + timeoutSeconds * 1000L));
    }

    /**
     * The value, or null when absent or expired.
     */
    public String get(String key) {
        Map.Entry<String, Long> entry = entries.get(key);
        if (entry == null || entry.getValue() <= System.currentTimeMillis()) {
            if (entry != null) {
                entries.remove(key, entry);
            }
            return null;
        }
        return entry.getKey();
    }

    public void remove(String key) {
        entries.remove(key);
    }
}
