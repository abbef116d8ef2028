package com.apptimize;

/**
 * The delays between attempts to reconnect: doubling from one second up to a minute, and back to one second once a
 * connection opens.
 */
public class Attempter {
    private static final long FIRST_DELAY_MS = 1000L;
    private static final long MAX_DELAY_MS = 60000L;
    private long nextDelay = FIRST_DELAY_MS;

    /**
     * Successive calls return 1000, 2000, 4000, 8000, 16000, 32000, then 60000 (not 64000) until
     * reset.
     */
    synchronized long nextDelay() {
        long delay = nextDelay;
        nextDelay = Math.min(nextDelay * 2, MAX_DELAY_MS);
        return delay;
    }

    synchronized void reset() {
        nextDelay = FIRST_DELAY_MS;
    }
}
