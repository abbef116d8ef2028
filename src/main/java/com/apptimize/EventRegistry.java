package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The view properties that rules can read and change, registered by the registrars of {@link ScreenTracker}.
 */
class EventRegistry {
    private final List<Attribute<?, ?, ?>> attributes = new ArrayList<Attribute<?, ?, ?>>();
    private RuntimeTracker runtime;

    void setRuntime(final RuntimeTracker runtime) {
        this.runtime = runtime;
    }

    void add(final Attribute<?, ?, ?> attribute) {
        attributes.add(attribute);
    }

    /**
     * The first registered property of that name that the view has, or null.
     */
    Attribute<?, ?, ?> lookup(final View view, final String name) {
        for (final Attribute<?, ?, ?> attribute : attributes) {
            if (attribute.appliesTo(view) && attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The name and current value of each property the view has, as {@link ViewTracker} reads them back.
     */
    @SneakyThrows
    JSONArray describeAttributes(final View view) {
        final JSONArray array = new JSONArray();
        for (final Attribute<?, ?, ?> attribute : attributes) {
            if (attribute.appliesTo(view)) {
                array.put(new JSONObject()
                        .put(ViewTracker.STRINGS[1], attribute.getName())
                        .put(ViewTracker.STRINGS[2], JSONObject.wrap(attribute.getValue(view))));
            }
        }
        return array;
    }

    /**
     * Puts back the view's own value of each property that is not among the ones kept.
     */
    void restore(final View view, final Set<Attribute<?, ?, ?>> kept) {
        for (final Attribute<?, ?, ?> attribute : attributes) {
            if (attribute.appliesTo(view) && !kept.contains(attribute)) {
                attribute.restore(view);
            }
        }
    }
}
