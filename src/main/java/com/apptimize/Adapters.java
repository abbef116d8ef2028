package com.apptimize;

/**
 * Joins a {@link ValueBinding} with the {@link BiConverter} from its JSON value; {@link #wrap(ValueBinding)}
 * takes a JSON number for a whole-number property.
 */
class Adapters<S, T, V> {
    final BiConverter<S, T> converter;
    final ValueBinding<T, V> binding;

    private Adapters(final BiConverter<S, T> converter, final ValueBinding<T, V> binding) {
        this.converter = converter;
        this.binding = binding;
    }

    /**
     * This is the only way to build one; the constructor is private.
     */
    static <S, T, V> Adapters<S, T, V> wrap(final BiConverter<S, T> converter, final ValueBinding<T, V> binding) {
        return new Adapters<S, T, V>(converter, binding);
    }

    /**
     * A shorthand for a property held as Integer and read from JSON as a Number.
     */
    static <V> Adapters<Number, Integer, V> wrap(final ValueBinding<Integer, V> binding) {
        return wrap(new IntegerNumberConverter(), binding);
    }
}
