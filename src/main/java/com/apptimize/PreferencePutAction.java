/*
 * Records one string write for SharedPreferences: apply puts value under key on the given editor
 * without committing, so the write lands only when the caller commits that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferencePutAction implements PreferenceAction {

    final PreferenceStore store;
    final String key;
    final String value;

    PreferencePutAction(PreferenceStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor edit) {
        edit.putString(key, value);
    }
}
