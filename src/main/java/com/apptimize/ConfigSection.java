/*
 * Holds a named, typed section of configuration entries read from a JSON object. fromJson reads
 * one array and two strings under keys from STRINGS and builds the section, and toJson wraps it in
 * ConfigJson.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class ConfigSection {
    //Automatically turned into immutable list by constructor
    public final List<ConfigEntry> entries;
    public final String name;
    public final String type;

    // Encoded string constants, decoded when the class loads
    static final String[] STRINGS = { decode(""), decode(""), decode("") };

    private ConfigSection(List<ConfigEntry> entries, String name, String type) {
        // Collections.unmodifiableList wraps the list rather than copying it, so later changes to
        // the passed list would still show through.
        this.entries = Collections.unmodifiableList(entries);
        this.name = name;
        this.type = type;
    }

    /**
     * Lets checked exceptions from the JSON getters pass without a throws clause, so a missing or
     * mistyped key fails the call.
     */
    @SneakyThrows
    public static ConfigSection fromJson(JSONObject json) {
        return new ConfigSection(ConfigEntry.fromJsonArray(json.getJSONArray(STRINGS[2])),
                                 json.getString(STRINGS[0]),
                                 json.getString(STRINGS[1]));
    }

    public JSONObject toJson() {
        return new ConfigJson(this);
    }

    /**
     * XORs character i with the key chosen by i mod 5, so applying it twice restores the input,
     * then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
