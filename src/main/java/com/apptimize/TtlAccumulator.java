package com.apptimize;

/**
 * The time until the results of an evaluation change, in milliseconds; -1 when nothing makes them change.
 */
class TtlAccumulator {
    private long ttl = -1L;

    static TtlAccumulator create() {
        return new TtlAccumulator();
    }

    /**
     * Keeps the smallest positive time; 0 and negative times are ignored. Example: adding 500, -20
     * and 300 leaves 300.
     */
    void add(long candidateTtl) {
        if (candidateTtl > 0 && (ttl < 0 || candidateTtl < ttl)) {
            ttl = candidateTtl;
        }
    }

    long getTtl() {
        return ttl;
    }
}
