package com.apptimize;

import java.util.Date;

/**
 * A crash snapshot that ConfigStorage reads back: when the crash happened and what it left as details.
 */
class ConfigSnapshot {

    /**
     * Both fields are set once; details are empty when the file had only one line.
     */
    private final Date timestamp;
    private final String details;

    ConfigSnapshot(final Date timestamp, final String details) {
        this.timestamp = timestamp;
        this.details = details;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getDetails() {
        return details;
    }
}
