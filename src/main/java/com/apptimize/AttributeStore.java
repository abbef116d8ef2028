/*
 * Keeps one attribute map per level, each created on first use, and answers merged views of them;
 * every method synchronizes on the store. Updates report whether anything changed, and the first
 * changing update at a level outside device and config freezes the merged user attributes as the
 * initial snapshot, which later updates and clear do not touch.
 */
package com.apptimize;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The attributes that experiments are targeted on, kept by group. Setting an attribute to null removes it.
 * The user attributes are all the groups but the device and the app config ones; the initial attributes
 * are the user attributes as they were first set.
 */
public class AttributeStore {

    private static final Set<EventTarget> DEVICE_LEVELS = EnumSet.of(EventTarget.DEVICE, EventTarget.CONFIG);

    /**
     * An EnumMap iterates in the enum's declaration order, so when two groups share a key, merged
     * and filter keep the value from the later level.
     */
    private final Map<EventTarget, Map<String, Object>> groups = new EnumMap<EventTarget, Map<String, Object>>(EventTarget.class);
    private Map<String, Object> initialAttributes;

    public synchronized boolean update(final EventTarget level, final Map<String, Object> attributes) {
        final Map<String, Object> group = groupOf(level);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            if (entry.getValue() == null) {
                // Removing counts as a change only if the key was there: with "a"="x" stored,
                // {a:"x"} reports false and {a:null} reports true.
                changed |= group.containsKey(entry.getKey());
                group.remove(entry.getKey());
            } else {
                // put returns the previous value, or null for a new key, so a new or different
                // value counts as a change.
                changed |= !entry.getValue().equals(group.put(entry.getKey(), entry.getValue()));
            }
        }
        if (initialAttributes == null && !DEVICE_LEVELS.contains(level) && changed) {
            initialAttributes = Collections.unmodifiableMap(getUserAttributes());
        }
        return changed;
    }

    public synchronized Object get(final EventTarget level, final String key) {
        // groupOf adds an empty group for an unseen level, so even a read creates one.
        return groupOf(level).get(key);
    }

    public synchronized void clear(final EventTarget level) {
        groups.remove(level);
    }

    public synchronized Map<String, Object> getGroup(final EventTarget level) {
        return Collections.unmodifiableMap(new HashMap<String, Object>(groupOf(level)));
    }

    public synchronized Map<String, Object> getUserAttributes() {
        // Unlike the other views, this returns a fresh mutable map; changing it does not affect
        // the store.
        return merged(false);
    }

    public synchronized Map<String, Object> getDeviceAttributes() {
        return Collections.unmodifiableMap(merged(true));
    }

    public synchronized Map<String, Object> getInitialAttributes() {
        return initialAttributes != null ? initialAttributes : Collections.unmodifiableMap(getUserAttributes());
    }

    public synchronized Map<String, Object> filter(final EntryFilter filter) {
        final Map<String, Object> result = new HashMap<String, Object>();
        for (Map<String, Object> group : groups.values()) {
            for (Map.Entry<String, Object> entry : group.entrySet()) {
                if (filter.accept(entry)) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    private Map<String, Object> merged(final boolean device) {
        final Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<EventTarget, Map<String, Object>> group : groups.entrySet()) {
            if (DEVICE_LEVELS.contains(group.getKey()) == device) {
                result.putAll(group.getValue());
            }
        }
        return result;
    }

    private Map<String, Object> groupOf(final EventTarget level) {
        Map<String, Object> group = groups.get(level);
        if (group == null) {
            group = new HashMap<String, Object>();
            groups.put(level, group);
        }
        return group;
    }
}
