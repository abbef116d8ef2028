/*
 * The plain named event kind: create starts a CacheRequest of kind EVENT, and the built event adds
 * its name, its attributes key and its properties to the common fields.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class EventRequest extends EventJson {
    public static CacheBuilderBase<?> create() {
        return new CacheRequest(EventKeys.EVENT);
    }

    private final String name;
    private final EventAttributes attributes;
    private final Map<String, Object> properties;

    protected EventRequest(CacheBuilderBase<?> builder) {
        super(builder);
        this.name = builder.eventName;
        this.attributes = builder.attributes;
        this.properties = builder.properties;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("name", name);
        // The attributes are stored as their lowercase key, such as "metric" for METRIC.
        jo.put("attributes", attributes.getKey());
        jo.put("properties", new JSONObject(properties));
    }
}
