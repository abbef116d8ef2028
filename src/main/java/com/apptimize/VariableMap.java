package com.apptimize;

import java.util.Map;

import org.json.JSONObject;

/**
 * Describes a JSON object by the type of each of its fields.
 */
public class VariableMap extends SchemaType<JSONObject> {
    private final Map<String, SchemaType<?>> fields;

    public VariableMap(final Map<String, SchemaType<?>> fields) {
        this.fields = fields;
    }
}
