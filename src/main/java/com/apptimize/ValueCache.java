/*
 * Shares PathStep instances through one static BoundedCache of capacity 10000, keyed by name,
 * type, component type and optional index. Repeated lookups with an equal key return the cached
 * PathStep while it remains in the cache. get is getOrCreate with a null index.
 */
package com.apptimize;

public class ValueCache {
    private static final BoundedCache<LookupKey, PathStep> cache;
    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded once on class load.
    static {
        String[] encoded = new String[]{"", ""};
        char[] key = new char[]{104, 102, 120, 45, 57};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] ^= key[j % key.length];
            }
            strings[i] = new String(chars).intern();
        }
        cache = new BoundedCache<>(10000);
    }

    public static PathStep get(String name, Class<?> type, Class<?> componentType) {
        return getOrCreate(name, type, componentType, null);
    }

    public static PathStep getOrCreate(String name, Class<?> type, Class<?> componentType, Integer index) {
        // A null name or type throws IllegalStateException before the cache is touched;
        // componentType and index may be null.
        if(name == null) {
            throw new IllegalStateException(strings[1]);
        } else if(type == null) {
            throw new IllegalStateException(strings[0]);
        } else {
            LookupKey key = new LookupKey(name, type, componentType, index);
            PathStep matcher = cache.get(key);
            // On a miss a new PathStep wrapping a ValueDescriptor built from the same four values
            // is created and stored under the key, so the next equal lookup returns that instance.
            if(matcher == null) {
                matcher = new PathStep(new ValueDescriptor(name, type, componentType, index));
                cache.put(key, matcher);
            }

            return matcher;
        }
    }
}
