package com.apptimize;

/**
 * How a new experiment snapshot came to replace the old one.
 */
public enum ChangeType {
    IGNORED,
    APPLIED,
    RESTORED
}
