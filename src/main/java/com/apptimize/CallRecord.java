package com.apptimize;

/**
 * One thread's entry in the {@link CallTracer}: how many traced calls are open on it.
 */
class CallRecord {
    /**
     * Raised by CallTracer's enter and lowered by end, on the same thread.
     */
    int activeCount;
}
