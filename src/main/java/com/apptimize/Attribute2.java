package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of the path to a tracked view (the screens part gives it its fields and their JSON form).
 */
class Attribute2 {
    final ValueDescriptor descriptor;

    Attribute2(final ValueDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    int matchScore(final Attribute2 other, final Context2 ctx) {
        return descriptor.matchScore(other.descriptor);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Attribute2 && descriptor.equals(((Attribute2) other).descriptor);
    }

    @Override
    public int hashCode() {
        return descriptor.hashCode();
    }

    static JSONArray serialize(final List<Attribute2> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (Attribute2 item : items) {
            array.put(item.toJson());
        }
        return array;
    }

    JSONObject toJson() throws JSONException {
        return descriptor.toJson();
    }
}
