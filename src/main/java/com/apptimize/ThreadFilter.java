package com.apptimize;

/**
 * Chooses the threads whose stacks {@link SyncMonitor#dumpThreads} takes.
 */
interface ThreadFilter {
    /**
     * True keeps the thread's stack in the dump.
     */
    boolean include(Thread thread);
}
