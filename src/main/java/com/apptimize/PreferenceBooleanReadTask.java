/*
 * Reads one boolean from the preferences that PreferenceStore gives for the app context and puts
 * it in an AtomicReference shared with whoever built the task.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceBooleanReadTask extends SdkTask {

    final PreferenceStore preferenceStore;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;

    PreferenceBooleanReadTask(PreferenceStore preferenceStore, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.preferenceStore = preferenceStore;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed just for this load; the finally block restores the prior policy
        // even if the load throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences prefs = preferenceStore.getPrefs(appContext);
            // defValue comes back when the key is absent.
            value.set(prefs.getBoolean(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

}
