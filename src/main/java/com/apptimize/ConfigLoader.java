package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners that the native hooks tell of hooked objects (fragments and the like) bound to activities
 * and views; it exists only while the hooks are active.
 */
class ConfigLoader {
    private final ClassLoader classLoader;
    /**
     * Copy-on-write: adding a listener never disturbs an iteration already running over the list.
     */
    private final List<ConfigEvent> listeners = new CopyOnWriteArrayList<ConfigEvent>();

    ConfigLoader(final ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    void addObjectListener(final ConfigEvent event) {
        listeners.add(event);
    }
}
