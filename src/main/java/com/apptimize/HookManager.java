package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native method hooks (see DeviceQuirks): it keeps its listeners, but with no hooks installed
 * nothing reports a hooked view, and no hooked object has bindings.
 */
class HookManager {
    final ActivityHub hub;
    final SdkContext configContext;
    final List<HookedViewListener> listeners = new ArrayList<HookedViewListener>();

    HookManager(final ActivityHub hub, final SdkContext configContext) {
        this.hub = hub;
        this.configContext = configContext;
    }

    void addListener(final HookedViewListener listener) {
        listeners.add(listener);
    }

    Integer getBindings(final Object instance) {
        return null;
    }
}
