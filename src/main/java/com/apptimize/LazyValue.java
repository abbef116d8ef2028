package com.apptimize;

/**
 * A value that a public getter computes on the library's thread when it is asked for.
 */
abstract class LazyValue<T> {

    /**
     * Called each time the value is wanted; nothing here caches the result.
     */
    abstract T compute();
}
