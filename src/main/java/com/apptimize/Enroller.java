package com.apptimize;

/**
 * The owner of an enrollment submission: the URL it goes to, under the log tag of its tasks.
 */
class Enroller {
    static final String TAG = Enroller.class.getSimpleName();
    /**
     * This key is what gets logged when a submission fails.
     */
    final String key;

    Enroller(String key) {
        this.key = key;
    }
}
