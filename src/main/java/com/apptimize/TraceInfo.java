package com.apptimize;

/**
 * Threads' stacks: the main and SDK threads' in {@link #summary}, the others' in {@link #details}.
 */
class TraceInfo {
    /**
     * Empty when neither thread passed the filter.
     */
    final String summary;
    final String details;

    TraceInfo(String summary, String details) {
        this.summary = summary;
        this.details = details;
    }
}
