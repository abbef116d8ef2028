package com.apptimize;

/**
 * The current screen could not be captured (its window has no size yet).
 */
class CaptureException extends Exception {
    /**
     * Only a message is kept; no cause is chained to it.
     */
    CaptureException(final String message) {
        super(message);
    }
}
