package com.apptimize;

import java.lang.reflect.Method;

import org.json.JSONArray;

import lombok.SneakyThrows;

/**
 * One action of an {@link ActionList}: the name of a {@link ClientCallbacks} method and its argument, as the
 * JSON array [name, argument].
 */
class Binding {
    private static final String TAG = Binding.class.getSimpleName();

    private final JSONArray json;

    private Binding(final JSONArray json) {
        this.json = json;
    }

    static Binding fromJson(final JSONArray json) {
        return new Binding(json);
    }

    JSONArray toJson() {
        return json;
    }

    /**
     * Calls the named one-argument method of the target with the argument, as the type that method takes.
     */
    @SneakyThrows
    void invoke(final Object target) {
        // Picks the first public method, inherited ones included, with this name and one
        // parameter; getMethods has no fixed order, so among overloads the choice is not fixed.
        final String name = json.getString(0);
        for (final Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                final Class<?> type = method.getParameterTypes()[0];
                // A Long parameter gets getLong, which converts other numbers; any other type gets
                // the raw JSON value, and a type mismatch makes invoke throw.
                method.invoke(target, type == Long.class ? Long.valueOf(json.getLong(1)) : json.get(1));
                return;
            }
        }
        // Reached only when no method matched; nothing is called.
        AppLogger.logWarning(TAG, "no action " + name);
    }
}
