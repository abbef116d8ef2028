package com.apptimize;

/**
 * A timed span: when it began and how long it lasted, with the clock that dates it. {@link SessionJson} is its
 * JSON form.
 */
class ListEntry {
    /**
     * Fields start as null and zero until they are set.
     */
    Clock clock;
    long startTime;
    long duration;
}
