package com.apptimize;

import org.json.JSONException;

/**
 * A value that a {@link PersistentStore} saves under {@link #key()} and sets again when it loads.
 */
interface Cell<T> {
    String key();

    boolean isEmpty();

    /**
     * Reading can throw a JSONException, which every caller must handle.
     */
    T get() throws JSONException;

    void set(T value);
}
