/*
 * A path step is its descriptor: matching, equality, hashing and JSON all go to the
 * ValueDescriptor it wraps.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of the path to a tracked view, identified by its {@link ValueDescriptor}.
 */
class PathStep {
    final ValueDescriptor descriptor;

    PathStep(final ValueDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The score comes from the two descriptors alone.
     */
    int matchScore(final PathStep other, final PropertyResolver ctx) {
        return descriptor.matchScore(other.descriptor);
    }

    /**
     * Equal steps have equal descriptors and matching hash codes, so steps work as map keys and in
     * sets.
     */
    @Override
    public boolean equals(final Object other) {
        return other instanceof PathStep && descriptor.equals(((PathStep) other).descriptor);
    }

    @Override
    public int hashCode() {
        return descriptor.hashCode();
    }

    /**
     * Keeps list order; an empty list gives an empty array.
     */
    static JSONArray serialize(final List<PathStep> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (PathStep item : items) {
            array.put(item.toJson());
        }
        return array;
    }

    JSONObject toJson() throws JSONException {
        return descriptor.toJson();
    }
}
