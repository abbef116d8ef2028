package com.apptimize;

/**
 * Thrown when a view property can't be read or written on this view or platform.
 */
public class UnsupportedAccess extends Exception {
    /**
     * Checked, so every caller has to handle an unsupported property.
     */
    public UnsupportedAccess(final String message) {
        super(message);
    }
}
