package com.apptimize;

/**
 * How soon a dispatched event is written to the store: at once, or with the next write.
 */
enum EventPriority {
    /**
     * Written at once instead of waiting for the next write.
     */
    IMMEDIATE,
    NORMAL
}
