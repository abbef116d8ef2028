/*
 * Answers attribute lookups straight from the map it was given, which is not copied, so later
 * changes to that map show through; the history list starts empty and getHistory returns it live.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Attributes that setup hands to the experiments: fixed values, and the history of events kept with them.
 */
class MapAttributeSource implements AttributeSource {
    private final Map<String, Object> values;
    private final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();

    MapAttributeSource(final Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return values;
    }

    @Override
    public Object getValue(final String key) {
        return values.get(key);
    }

    @Override
    public boolean containsKey(final String key) {
        return values.containsKey(key);
    }

    @Override
    public boolean isEnabled(final String makeItWorkId) {
        // Only a stored Boolean.TRUE counts: a missing key, null, the string "true" or any other
        // value gives false.
        return Boolean.TRUE.equals(values.get(makeItWorkId));
    }

    @Override
    public List<Map<String, Object>> getHistory() {
        return history;
    }
}
