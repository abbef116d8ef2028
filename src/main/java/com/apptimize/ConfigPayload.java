/*
 * Holds a parsed configuration payload: a read-only list of ConfigEntry items plus name and
 * version strings. fromJson builds it from a JSON object, and toJson wraps it in a
 * ConfigPayloadJson. The JSON keys come from the strings table that the static block fills on
 * class load.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload {
    public final List<ConfigEntry> events;
    public final String name;
    public final String version;
    static final String[] strings;

    // Strings are stored XOR-encoded and decoded once on class load.
    static {
        String[] encoded = new String[]{"", "", ""};
        char[] key = new char[]{12, 28, 116, 83, 36};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] ^= key[j % key.length];
            }
            strings[i] = new String(chars).intern();
        }
    }

    private ConfigPayload(List<ConfigEntry> events, String name, String version) {
        // This is an unmodifiable view, not a copy, so later changes to the caller's list still
        // show through events.
        this.events = Collections.unmodifiableList(events);
        this.name = name;
        this.version = version;
    }

    public static ConfigPayload fromJson(JSONObject object) throws JSONException {
        // The keys used are strings[1] for the array, strings[0] for name and strings[2] for
        // version; getJSONArray and getString throw JSONException on a missing or mistyped key, so
        // the whole parse fails instead of yielding nulls.
        return new ConfigPayload(ConfigEntry.fromJsonArray(object.getJSONArray(strings[1])), object.getString(strings[0]), object.getString(strings[2]));
    }

    public JSONObject toJson() {
        return new ConfigPayloadJson(this);
    }
}
