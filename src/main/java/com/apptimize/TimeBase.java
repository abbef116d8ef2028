package com.apptimize;

import java.util.TimeZone;

/**
 * The time zone that the device's clock is read in, as it stands when {@link #current()} is called.
 */
final class TimeBase {
    final TimeZone zone;

    private TimeBase(final TimeZone zone) {
        this.zone = zone;
    }

    /**
     * The zone is read at each call, so a later change of zone does not reach an existing
     * TimeBase.
     */
    static TimeBase current() {
        return new TimeBase(TimeZone.getDefault());
    }
}
