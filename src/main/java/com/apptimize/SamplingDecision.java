package com.apptimize;

/**
 * Which sampling levels the server allows for this app.
 */
interface SamplingDecision {

    boolean isFullEnabled();

    boolean isPartialEnabled();

    boolean isHighDisabled();
}
