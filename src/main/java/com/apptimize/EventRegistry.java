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
    private static final String TAG = EventRegistry.class.getSimpleName();

    /**
     * Registration order matters: lookup, describe and restore walk the list in this order.
     */
    private final List<Attribute<?, ?, ?>> attributes = new ArrayList<Attribute<?, ?, ?>>();
    private RuntimeTracker runtime;

    void setRuntime(final RuntimeTracker runtime) {
        this.runtime = runtime;
    }

    /**
     * There is no duplicate check, so adding an attribute twice makes describeAttributes list it
     * twice.
     */
    void add(final Attribute<?, ?, ?> attribute) {
        attributes.add(attribute);
    }

    /**
     * The property of that name that the view has, registered for its most specific class (the first of those),
     * or null.
     */
    Attribute<?, ?, ?> lookup(final View view, final String name) {
        Attribute<?, ?, ?> found = null;
        for (final Attribute<?, ?, ?> attribute : attributes) {
            // A later match replaces the found one only if its view type is a strict subclass. For
            // example, a TextView entry replaces a View entry, but two entries for the same type
            // keep the first.
            if (attribute.appliesTo(view) && attribute.getName().equals(name) && (found == null
                    || found.getViewType() != attribute.getViewType()
                    && found.getViewType().isAssignableFrom(attribute.getViewType()))) {
                found = attribute;
            }
        }
        return found;
    }

    /**
     * The name and current value of each property the view has, as {@link ViewTracker} reads them back;
     * a value that no converter models (such as a kind of drawable) is left out.
     */
    @SneakyThrows
    JSONArray describeAttributes(final View view) {
        final JSONArray array = new JSONArray();
        for (final Attribute<?, ?, ?> attribute : attributes) {
            if (attribute.appliesTo(view)) {
                try {
                    // Wrap turns the value into a form JSON can hold; reading it can throw
                    // UnsupportedAccess.
                    array.put(new JSONObject()
                            .put(ViewTracker.STRINGS[1], attribute.getName())
                            .put(ViewTracker.STRINGS[2], JSONObject.wrap(attribute.getValue(view))));
                } catch (UnsupportedAccess e) {
                    // Only this property is left out, and the rest are still described.
                    AppLogger.logVerboseTagged(TAG, "unsupported value left out: " + e.getMessage());
                }
            }
        }
        return array;
    }

    /**
     * Puts back the view's own value of each property that is not among the ones kept.
     */
    void restore(final View view, final Set<Attribute<?, ?, ?>> kept) {
        for (final Attribute<?, ?, ?> attribute : attributes) {
            // Properties in kept keep their current value; every other applicable one goes back to
            // the view's own.
            if (attribute.appliesTo(view) && !kept.contains(attribute)) {
                attribute.restore(view);
            }
        }
    }
}
