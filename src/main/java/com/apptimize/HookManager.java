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
    final List<ViewListener2> listeners = new ArrayList<ViewListener2>();

    HookManager(final ActivityHub hub, final SdkContext configContext) {
        this.hub = hub;
        this.configContext = configContext;
    }

    void addListener(final ViewListener2 listener) {
        listeners.add(listener);
    }

    Integer getBindings(final Object instance) {
        return null;
    }
}
