package com.apptimize;

/**
 * Opaque counter of the code: counted only under switches that are off, so it stays 0.
 */
class CallCounter {

    /**
     * Static, so one count is shared by the whole process.
     */
    static int count;
}
