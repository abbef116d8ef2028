package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A trigger that fires on the event of the given name.
 */
class EventTrigger extends Trigger {

    private final String name;

    EventTrigger(final String name) {
        // A null name leaves its key out of the JSON, since put with null removes the key.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        // the keys and the type name Trigger.fromJson reads
        final JSONObject json = new JSONObject();
        json.put(strings[3], strings[1]);
        json.put(strings[2], name);
        return json;
    }
}
