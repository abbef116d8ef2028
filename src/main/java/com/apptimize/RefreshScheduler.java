package com.apptimize;

/**
 * Told how long the results of an evaluation of the experiments stay valid, in milliseconds (negative: no limit).
 */
public interface RefreshScheduler {

    void schedule(long ttl);
}
