package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata servers that the loader may ask, as the app's properties give them; a reset goes back to them.
 */
class Registry {
    private final RegistryState initial;
    private final List<MetadataLoader> loaders = new ArrayList<MetadataLoader>();
    private RegistryState state;

    Registry(final RegistryState initial) {
        this.initial = initial;
        // The initial state is kept so reset can return to it.
        this.state = initial;
    }

    synchronized void register(final MetadataLoader loader) {
        loaders.add(loader);
    }

    synchronized RegistryState current() {
        return state;
    }

    synchronized void reset() {
        state = initial;
        for (MetadataLoader loader : loaders) {
            // Loaders run under this lock, after the state is back at initial; a loader must not
            // wait on another thread that calls into the registry.
            loader.loadPollInterval();
        }
    }
}
