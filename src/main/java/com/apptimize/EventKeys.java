package com.apptimize;

/**
 * The kind of a stored event; each event class builds one kind.
 */
enum EventKeys {
    /**
     * Stored by name() under the event's type key, so renaming a constant changes what stored
     * events say.
     */
    EVENT,
    ATTRIBUTED,
    ITEM,
    PARAMS_CHANGE,
    EMPTY,
    BATCH,
    ID_LIST,
    LIST,
    COUNT,
    LABEL,
    NAME,
    TIME_GAP,
    DATE
}
