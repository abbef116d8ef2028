package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that drops its eldest entry once it holds more than its limit.
 */
class BoundedCache<K, V> extends LinkedHashMap<K, V> {
    private final int limit;

    BoundedCache(final int limit) {
        this.limit = limit;
    }

    /**
     * Checked after each insertion. The map keeps insertion order, so the first inserted entry
     * goes, not the least read: with limit 2, putting a, b, c leaves b, c.
     */
    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        return size() > limit;
    }
}
