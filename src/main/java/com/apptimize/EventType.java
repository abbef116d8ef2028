package com.apptimize;

/**
 * The kinds of diagnostics event that the EventRecorder records, one event per kind.
 */
public enum EventType {
    MESSAGE,
    INTERNAL_LOG,
    ERROR,
    C,
    E,
    VARIABLE_MISMATCH,
    MISSING_KEY,
    SYNC_MISMATCH,
    SYNC_REPORT,
    LATEST_CONFIG,
    DEVICE_MARKED,
    SIGNING_CERTIFICATE,
    REFLECTIVE_FEATURE;

    public String getName() {
        // The constant's own name, so renaming a constant changes what is recorded.
        return name();
    }
}
