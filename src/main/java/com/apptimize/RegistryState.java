/*
 * Holds one address list and one interval: all four list getters return the same list, and both
 * interval getters return the same value.
 */
package com.apptimize;

import java.util.List;

/**
 * One set of metadata server addresses and the poll interval to use with them.
 */
class RegistryState {
    private final List<String> keys;
    private final long interval;

    RegistryState(final List<String> keys, final long interval) {
        this.keys = keys;
        this.interval = interval;
    }

    List<String> getOverrideKeys() {
        return keys;
    }

    List<String> getFallbackKeys() {
        return keys;
    }

    List<String> getActiveKeys() {
        return keys;
    }

    List<String> getAllKeys() {
        return keys;
    }

    /**
     * No hash is kept, so this is always null.
     */
    String getHash() {
        return null;
    }

    boolean isEmpty() {
        return keys.isEmpty();
    }

    long getPrimaryInterval() {
        return interval;
    }

    long getFallbackInterval() {
        return interval;
    }

    @Override
    public String toString() {
        // E.g. two addresses and 60000 give "[a, b] every 60000 ms".
        return keys + " every " + interval + " ms";
    }
}
