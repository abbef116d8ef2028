package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * One entry of the visual changes in the metadata, kept as the JSON it was read from.
 */
public class ConfigEntry {

    private final JSONObject json;
    /** The path of the views the entry changes, from the activity down. */
    final List<PathStep> attributes;
    /** What the entry gives the views at the end of its path. */
    final List<DebugFlags> values;

    @SneakyThrows
    private ConfigEntry(final JSONObject json) {
        this.json = json;
        this.attributes = new ArrayList<PathStep>();
        // the key is emptied text, as the other metadata keys
        final JSONArray path = json.optJSONArray("");
        // A missing path array leaves the path empty instead of failing.
        for (int i = 0; path != null && i < path.length(); i++) {
            // getJSONObject throws on an element that is not an object; @SneakyThrows lets that
            // escape unchecked.
            attributes.add(new PathStep(ValueDescriptor.fromJson(path.getJSONObject(i))));
        }
        this.values = ActionParser.parseActions(json);
    }

    @SneakyThrows
    public static List<ConfigEntry> fromJsonArray(final JSONArray array) {
        final List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
        // One bad element aborts the whole list; no partial list is returned.
        for (int i = 0; i < array.length(); i++) {
            entries.add(new ConfigEntry(array.getJSONObject(i)));
        }
        return entries;
    }

    public static JSONArray toJsonArray(final List<ConfigEntry> entries) {
        final JSONArray array = new JSONArray();
        for (final ConfigEntry entry : entries) {
            // The JSON is written back as it was read, so keys this class does not parse survive a
            // round trip.
            array.put(entry.json);
        }
        return array;
    }

    /**
     * Copies this entry's fields into the given object.
     */
    @SneakyThrows
    public void writeJson(final JSONObject target) {
        for (final Iterator<String> keys = json.keys(); keys.hasNext();) {
            final String key = keys.next();
            // Keys already in the target are overwritten with this entry's values.
            target.put(key, json.get(key));
        }
    }
}
