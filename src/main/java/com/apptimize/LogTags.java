package com.apptimize;

import android.content.res.Resources;

/**
 * The log tag shared by the classes that log under no tag of their own, and a registrar of
 * {@link ScreenTracker}'s start; no view property of its kind is in the library yet.
 */
final class LogTags {
    static final String TAG = LogTags.class.getSimpleName();

    /**
     * Registers nothing; calling it leaves the registry as it was.
     */
    static void register(final EventRegistry r, final Resources resources) {
    }
}
