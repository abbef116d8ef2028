package com.apptimize;

import java.util.Locale;

/**
 * The kinds of tracked event.
 */
public enum EventAttributes {
    METRIC,
    INTERNAL,
    SYSTEM,
    VIEW,
    ACTION;

    /**
     * @return the name of the kind as the dashboard receives it.
     */
    public String getKey() {
        // Locale.US keeps the lowercasing the same on every device locale, e.g. "metric".
        return name().toLowerCase(Locale.US);
    }

    /**
     * @return the prefix that keeps this kind's metric names apart from the others'.
     */
    public String getV3Prefix() {
        // For example, VIEW gives "view:".
        return getKey() + ":";
    }
}
