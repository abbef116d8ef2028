/*
 * Serializes an event payload that carries a label and a property map. Both are captured from a
 * MapRequestBuilder at construction, and writeFields later writes them into the JSONObject passed
 * in.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

class AttributedPayload extends EventJson {
    public static MapRequestBuilder<?> create() {
        return new MapRequest(EventKeys.ATTRIBUTED);
    }

    private final String label;
    private final Map<String, Object> properties;

    protected AttributedPayload(MapRequestBuilder<?> builder) {
        super(builder);
        this.label = builder.label;
        // The builder's map is copied and then wrapped read-only, so later changes to the builder
        // don't reach this payload.
        this.properties = Collections.unmodifiableMap(new HashMap<>(builder.properties));
    }

    @Override
    @SneakyThrows
    protected void writeFields(JSONObject jo) {
        jo.put("", label);
        jo.put("", new JSONObject(properties));
    }

}
