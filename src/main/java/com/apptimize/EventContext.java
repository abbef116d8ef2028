package com.apptimize;

/**
 * A named context of the diagnostics recorder, under a parent context (or none).
 */
class EventContext {
    final EventRecorder recorder;
    private Object parent;
    private String name;

    EventContext(EventRecorder recorder, Object parent) {
        this.recorder = recorder;
        this.parent = parent;
    }

    /**
     * Replaces the parent given to the constructor; the name is null until this runs.
     */
    void initialize(Object parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    Object getParent() {
        return parent;
    }

    String getName() {
        return name;
    }
}
