package com.apptimize;

import org.json.JSONException;

/**
 * Joins a {@link ValueBinding} with the {@link BiConverter} from its JSON value; {@link #wrap(ValueBinding)}
 * takes the property's value as it is.
 */
class Adapters<S, T, V> {
    final BiConverter<S, T> converter;
    final ValueBinding<T, V> binding;

    private Adapters(final BiConverter<S, T> converter, final ValueBinding<T, V> binding) {
        this.converter = converter;
        this.binding = binding;
    }

    static <S, T, V> Adapters<S, T, V> wrap(final BiConverter<S, T> converter, final ValueBinding<T, V> binding) {
        return new Adapters<S, T, V>(converter, binding);
    }

    static <T, V> Adapters<T, T, V> wrap(final ValueBinding<T, V> binding) {
        return wrap(new BiConverter<T, T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T convert(final T source) throws JSONException {
                return source;
            }

            @Override
            public T convertBack(final T source) throws JSONException {
                return source;
            }

            @Override
            public Class<? extends T> getTargetType() {
                return null;
            }

            @Override
            public Class<T> getSourceType() {
                return null;
            }
        }, binding);
    }
}
