package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;

import lombok.SneakyThrows;

/**
 * A named property of one class of views that rules can read and change: a {@link ValueBinding} on the view,
 * with a {@link BiConverter} between the JSON value (S) and the property's value (T).
 */
class Attribute<S, T, V> {
    private final String name;
    private final BiConverter<S, T> converter;
    private final ValueBinding<T, V> binding;
    private final Class<V> viewType;
    /**
     * Weak keys, so a view the app drops is not kept alive by its saved original value.
     */
    private final Map<View, Object> originals = new WeakHashMap<View, Object>();

    private Attribute(final String name, final BiConverter<S, T> converter, final ValueBinding<T, V> binding,
            final Class<V> viewType) {
        this.name = name;
        this.converter = converter;
        this.binding = binding;
        this.viewType = viewType;
    }

    static <S, T, V> Attribute<S, T, V> of(final String name, final Adapters<S, T, V> adapter, final Class<V> viewType) {
        return new Attribute<S, T, V>(name, adapter.converter, adapter.binding, viewType);
    }

    String getName() {
        return name;
    }

    Class<V> getViewType() {
        return viewType;
    }

    boolean appliesTo(final View view) {
        return viewType.isInstance(view);
    }

    @SneakyThrows
    List<Method> getMethods() {
        return Collections.singletonList(binding.getMethod());
    }

    /**
     * Checks the view class first, so a wrong view gets UnsupportedAccess before the binding is
     * touched.
     */
    S getValue(final View view) throws UnsupportedAccess, JSONException {
        if (!appliesTo(view)) {
            throw new UnsupportedAccess(name + " is not a property of " + view.getClass().getName());
        }
        return converter.convertBack(binding.getValue(viewType.cast(view)));
    }

    /**
     * No class check here: a view of another class fails the cast, and a value not of type S fails
     * in the converter. SneakyThrows passes checked exceptions on undeclared.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    void setValue(final View view, final Object value) {
        binding.setValue(viewType.cast(view), converter.convert((S) value));
    }

    /**
     * Sets a rule's value on the view, keeping the view's own value for {@link #restore(View)}.
     */
    @SneakyThrows
    void override(final View view, final Object value) {
        // Only the first override saves the original, so later overrides never store a rule's
        // value as the view's own.
        if (!originals.containsKey(view)) {
            originals.put(view, getValue(view));
        }
        setValue(view, value);
    }

    /**
     * Puts back the view's own value, once no rule sets one.
     */
    void restore(final View view) {
        // Removing the saved value makes a second restore do nothing, and the next override saves
        // the view's value afresh. A saved null still counts, as containsKey is used.
        if (originals.containsKey(view)) {
            setValue(view, originals.remove(view));
        }
    }
}
