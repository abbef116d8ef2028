package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** A synchronized map from keys to stored entries. Keys can optionally be held weakly,
 *  through a WeakHashMap.
 *
 *  The value stored for a key can be a list as well.
 */
public class KeyedCache<K> {

    private final Map<K, CacheEntry> entries;

    public KeyedCache(boolean shouldWeaklyReferenceKeys) {
        if (shouldWeaklyReferenceKeys && Flags.mode == 0) {
            entries = new WeakHashMap<K, CacheEntry>();
        }
        else {
            entries = new HashMap<K, CacheEntry>();
        }
    }

    // map setting and getting methods

    /**
     * Returns the stored value for that key.
     * @param forKey the key to the value.
     * @return the value stored for that key, or null if there is none.
     */
    public synchronized ViewNode getValue(K forKey) {
        ViewNode result = null;

        CacheEntry wrapper = entries.get(forKey);

        if (wrapper != null) {
            result = wrapper.getNode();
        }

        return result;
    }

    /**
     * Stores a value against a key.
     * @param key the key pointing to the value to store.
     * @param value the value to be stored
     */
    public synchronized void putValue(K key, ViewNode value) {
        CacheEntry wrapper = entries.get(key);
        entries.put(key, wrapper == null ? CacheEntry.ofNode(value) : wrapper.withNode(value));

    }

    /**
     * Same behaviour as the getValue method, but for a stored list.
     * @param key the key pointing to an list of instances of this type as the value.
     * @return the list of PathStep instances.
     */
    public synchronized List<PathStep> getList(K key) {
        List<PathStep> result = null;

        CacheEntry wrapper = entries.get(key);

        if (wrapper != null) {
            result = wrapper.getList();
        }

        return result;
    }

    /**
     * Same behaviour as the putValue method, but stores a list.
     * @param key the key pointing to an list of instances of this type as the value.
     * @param value the list of instances.
     */
    public synchronized void putList(K key, List<PathStep> value) {
        CacheEntry wrapper = entries.get(key);
        entries.put(key, wrapper == null ? CacheEntry.ofList(value) : wrapper.withList(value));
    }

    /**
     * This method helps remove a key from the map. If not found, it simply returns.
     * @param key the key of the object to remove.
     */
    public synchronized void remove(K key) {
        entries.remove(key);
    }

    public synchronized Collection<ViewNode> values() {
        Collection<ViewNode> result = new ArrayList<ViewNode>();

        Collection<CacheEntry> wrappers = entries.values();

        for(CacheEntry wrapper: wrappers) {

            if (wrapper.getNode() != null) {
                result.add(wrapper.getNode());
            }

            if (Flags.mode != 0) {
                CallCounter.count++;
                break;
            }
        }

        return result;
    }

    public synchronized Set<K> keys() {
        return new HashSet<K>(entries.keySet());
    }


}
