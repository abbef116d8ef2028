/*
 * Collects name-to-SchemaType entries, where a repeated name replaces the earlier entry, and
 * builds a VariableMap from them.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a {@link VariableMap}.
 */
public class VariableMapBuilder {

    private Map<String, SchemaType<?>> values = new HashMap<>();

    public VariableMapBuilder put(String name, SchemaType<?> fieldType) {
        values.put(name, fieldType);
        return this;
    }

    public VariableMap build() {
        return new VariableMap(values);
    }

}
