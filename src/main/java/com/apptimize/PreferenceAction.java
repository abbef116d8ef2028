package com.apptimize;

import android.content.SharedPreferences;

/**
 * A change made to the preferences inside one locked write.
 */
interface PreferenceAction {

    /**
     * Changes go to the editor; preferences give the current values to read.
     */
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
