package com.apptimize;

import org.json.JSONException;

/**
 * Turns a stored string back into a value.
 */
interface JsonParser<T> {
    /**
     * Throws JSONException when the string cannot be parsed as T.
     */
    T parse(String value) throws JSONException;
}
