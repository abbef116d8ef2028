package com.apptimize;

import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

/**
 * What every tracked view node shares: the registered properties, the activity hub, the sink of the rules'
 * actions and the hooks; it creates the node of each tracked view.
 */
class RuntimeTracker {
    final ClassLoader classLoader;
    private final EventRegistry eventRegistry;
    private final ActivityHub activityHub;
    private final ClientCallbacks clientCallbacks;
    private final HookManager notifier;

    RuntimeTracker(final ClassLoader classLoader, final EventRegistry eventRegistry, final ActivityHub activityHub,
            final ClientCallbacks clientCallbacks, final SdkContext configContext) {
        this.classLoader = classLoader;
        this.eventRegistry = eventRegistry;
        this.activityHub = activityHub;
        this.clientCallbacks = clientCallbacks;
        this.notifier = new HookManager(activityHub, configContext);
    }

    EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    ActivityHub getActivityHub() {
        return activityHub;
    }

    ClientCallbacks getClientCallbacks() {
        return clientCallbacks;
    }

    HookManager getNotifier() {
        return notifier;
    }

    HookManager getBindingStore() {
        return notifier;
    }

    /**
     * Every view gets a node but the placeholders that inflate later.
     */
    boolean isTracked(final View view) {
        return !(view instanceof ViewStub);
    }

    /**
     * Creates the node of the view under the given parent and builds its subtree; an adapter view's node
     * watches its adapter.
     */
    TrackedNode createTracker(final View view, final Report parent, final Integer index) {
        final ViewTracker tracker = view instanceof AdapterView ? new AdapterViewNode(view, parent, index, this)
                : new ViewTracker(view, parent, index, this);
        tracker.start();
        return tracker;
    }
}
