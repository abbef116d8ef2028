package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bus between the processes of the app: holds each process's {@link MethodBinding}s by name,
 * and the switches of the process (primary or not, the optional features it found).
 */
public class Settings {

    private static final String TAG = Settings.class.getSimpleName();

    // opaque flag: the code only works with it at 0
    public static final int modeFlag = 0;

    /**
     * ConcurrentHashMap rejects a null name or invoker with NullPointerException; registering a
     * name again replaces its invoker.
     */
    private final Map<String, MethodBinding> invokers = new ConcurrentHashMap<String, MethodBinding>();
    /**
     * Iterating this synchronized set still needs a lock on the set itself.
     */
    private final Set<EventType> features = Collections.synchronizedSet(new HashSet<EventType>());
    private final boolean primary;
    // no other process joins the bus in this build
    private final boolean syncEnabled = false;
    // the events this process has built but not yet stored
    private PendingCounter pendingEvents;

    public Settings(final boolean primary) {
        this.primary = primary;
    }

    public void registerInvoker(final String name, final MethodBinding invoker) {
        invokers.put(name, invoker);
    }

    public MethodBinding getInvoker(final String name) {
        return invokers.get(name);
    }

    /**
     * @return whether this process is the one that stores state and talks to the server.
     */
    public boolean isEnabled() {
        return primary;
    }

    /**
     * @return whether other processes take part in the bus.
     */
    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    void setPendingEvents(final PendingCounter pendingEvents) {
        this.pendingEvents = pendingEvents;
    }

    /**
     * Before the event store is read: the events still pending are written to it.
     */
    public void prepare() {
        // Throws NullPointerException unless setPendingEvents ran first.
        pendingEvents.flushNow();
    }

    /**
     * Before each step of the event queue, which runs on the queue's own thread: nothing to do in this process.
     */
    public void check() {
    }

    public void enable(final EventType feature) {
        features.add(feature);
    }

    /**
     * Applies the calls queued for other processes: none is queued while no other process is on the bus.
     */
    public void apply() {
        // Applying only flushes, and flush does nothing in this process.
        flush();
    }

    /**
     * Invokes a call on this process's invoker of that name.
     */
    public void dispatchLocal(final String name, final String methodName, final long timestamp, final Object[] args) {
        final MethodBinding invoker = invokers.get(name);
        // An unknown name is logged and the call dropped; the caller gets no error.
        if (invoker == null) {
            AppLogger.logVerbose(TAG, name);
            return;
        }
        invoker.invoke(methodName, args);
    }

    /**
     * Hands a call to the other processes; with none on the bus there is nothing to hand on.
     */
    public void dispatch(final String name, final String methodName, final long timestamp, final Object[] args) {
        if (!syncEnabled) {
            return;
        }
        dispatchLocal(name, methodName, timestamp, args);
    }

    public void track(final String name, final long timestamp) {
        // Only logs; nothing is recorded.
        AppLogger.logVerbose(TAG, name + " " + timestamp);
    }

    public void flush() {
    }
}
