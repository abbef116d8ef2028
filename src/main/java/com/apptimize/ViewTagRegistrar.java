package com.apptimize;

import android.content.res.Resources;

/**
 * A registrar of {@link ScreenTracker}'s start; no view property of its kind is in the library yet.
 */
class ViewTagRegistrar {
    static void register(final EventRegistry r, final Resources resources) {
    }
}
