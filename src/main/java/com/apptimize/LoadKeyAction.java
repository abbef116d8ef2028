package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the user id inside the locked write, and makes and stores a new one when there is none yet.
 */
class LoadKeyAction implements PreferenceAction {

    final AtomicReference<String> userId;

    LoadKeyAction(final AtomicReference<String> userId) {
        this.userId = userId;
    }

    @Override
    public void apply(final SharedPreferences preferences, final SharedPreferences.Editor editor) {
        // Reading and writing happen in the same locked edit, so two callers cannot both find no
        // id and store two different ones.
        String value = preferences.getString(UserStore.lookupTable[30], null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            editor.putString(UserStore.lookupTable[30], value);
        }
        // Set in both cases: the stored id, or the one just made.
        userId.set(value);
    }
}
