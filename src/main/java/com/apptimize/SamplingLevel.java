package com.apptimize;

/**
 * How much diagnostics this install sends: its value (as stored in the level file) and the share of installs that
 * get it.
 */
enum SamplingLevel {
    INITIAL(-1, 0.0),
    DEFAULT(0, 0.0),
    HIGH(1, 0.1),
    PARTIAL(2, 0.01),
    FULL(3, 0.001);

    private final int value;
    private final double fraction;

    SamplingLevel(final int value, final double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
