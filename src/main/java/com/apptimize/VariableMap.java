package com.apptimize;

import java.util.Map;

import org.json.JSONObject;

/**
 * Describes a JSON object by the type of each of its fields.
 */
public class VariableMap extends DebugFlags2<JSONObject> {
    private final Map<String, DebugFlags2<?>> fields;

    public VariableMap(final Map<String, DebugFlags2<?>> fields) {
        this.fields = fields;
    }
}
