/*
 * Opens the preference store's SharedPreferences, lets the given action stage changes through one
 * editor, and commits them synchronously with StrictMode disk writes allowed.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferencesWriteTask extends SdkTask {

    final PreferenceStore preferenceStore;
    final Context appContext;
    final PreferenceAction modifier;

    PreferencesWriteTask(PreferenceStore preferenceStore, Context appContext, PreferenceAction modifier) {
        this.preferenceStore = preferenceStore;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        // The prefs are fetched before the policy change, so this lookup runs under the thread's
        // normal StrictMode policy.
        SharedPreferences prefs = preferenceStore.getPrefs(appContext);
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // The action gets both the current prefs and the editor, so it can read old values
            // while staging new ones; nothing is saved until the commit.
            modifier.apply(prefs, editor);

            // Synchronous commit.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

}
