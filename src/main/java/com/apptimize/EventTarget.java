package com.apptimize;

/**
 * The groups of attributes that the attribute store keeps apart.
 */
public enum EventTarget {
    USER,
    DEVICE,
    CONFIG,
    TEST,
    USER_COMPUTED,
    USER_PROFILE,
    USER_SESSION,
    USER_HISTORY
}
