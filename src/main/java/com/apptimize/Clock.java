package com.apptimize;

import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's clock: wall time, a monotonic reference time, the time zone stamp that each event carries, and
 * the delayed tasks that run on the main thread.
 */
class Clock {
    private static final String TIME_ZONE = "timeZone";
    private static final String UTC_OFFSET = "utcOffset";

    long now() {
        return System.currentTimeMillis();
    }

    long reference() {
        // Counts from boot, sleep included, and does not jump when the user changes the wall
        // clock.
        return SystemClock.elapsedRealtime();
    }

    Map<String, Object> timestamp(final TimeBase base) {
        Map<String, Object> stamp = new HashMap<String, Object>();
        stamp.put(TIME_ZONE, base.zone.getID());
        // Offset in milliseconds at this instant, so it includes any daylight saving in effect
        // now.
        stamp.put(UTC_OFFSET, base.zone.getOffset(now()));
        return stamp;
    }

    Flusher create(final SdkTask task) {
        return new Flusher(task, Looper.getMainLooper());
    }

    TimestampHolder create(final SdkTask task, final Long lastRun) {
        return new TimestampHolder(task, lastRun);
    }
}
