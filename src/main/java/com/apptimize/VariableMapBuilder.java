package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a {@link VariableMap}.
 */
public class VariableMapBuilder {

    private Map<String, DebugFlags2<?>> values = new HashMap<>();

    public VariableMapBuilder put(String name, DebugFlags2<?> debugFlags2) {
        values.put(name, debugFlags2);
        return this;
    }

    public VariableMap build() {
        return new VariableMap(values);
    }

}
