package com.apptimize;

/**
 * The kind of operand a {@link Condition} operator takes.
 */
enum ValueType {
    /**
     * The order of the constants fixes their ordinals.
     */
    INVALID,
    SINGLE,
    LIST,
    SET,
    MAP,
    COMPOUND,
    KEY_LOOKUP
}
