package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The images whose load has finished, with the time each was last used; {@link ImageCache} serves these from disk.
 */
class CacheIndex {

    /**
     * Entries are never removed here.
     */
    private final Map<URI, Long> lastUsed = new HashMap<>();

    /**
     * markLoaded and touch both store the current time; touching a URI that was never loaded also
     * makes isCached true.
     */
    synchronized void markLoaded(final URI uri) {
        lastUsed.put(uri, System.currentTimeMillis());
    }

    synchronized boolean isCached(final URI uri) {
        return lastUsed.containsKey(uri);
    }

    synchronized void touch(final URI uri) {
        lastUsed.put(uri, System.currentTimeMillis());
    }
}
