package com.apptimize;

/**
 * The phases that {@link PhaseOrdinalMap} maps.
 */
public enum Phase {
    /**
     * Constant order gives each phase its ordinal.
     */
    FIRST,
    THIRD,
    FOURTH
}
