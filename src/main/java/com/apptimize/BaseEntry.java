package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A rule value with a type and a key and a value, kept as the JSON it was read from.
 */
abstract class BaseEntry extends DebugFlags {
    private final String type;

    /**
     * A null JSON object leaves the type null.
     */
    BaseEntry(final JSONObject json) {
        super(ActionList.empty());
        // the key is emptied text, as in KeyValueEntry
        this.type = json == null ? null : json.optString("");
    }

    String getType() {
        return type;
    }

    abstract String getKey();

    abstract String getValue();

    /**
     * Adds this entry to the list of its kind in the given object.
     */
    abstract void appendToArray(JSONObject json);

    /**
     * Writes the type under the same key the constructor reads, so toJson's output read back by
     * the constructor gives the same type.
     */
    @SneakyThrows
    void writeJson(final JSONObject json) {
        json.put("", type);
    }

    JSONObject toJson() {
        final JSONObject json = new JSONObject();
        writeJson(json);
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ' ' + type;
    }
}
