package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores the customer user id, or removes it when it is null.
 */
class SaveKeyAction implements PreferenceAction {

    final String userId;

    SaveKeyAction(final String userId) {
        this.userId = userId;
    }

    @Override
    public void apply(final SharedPreferences preferences, final SharedPreferences.Editor editor) {
        if (userId == null) {
            editor.remove(UserStore.lookupTable[37]);
        } else {
            editor.putString(UserStore.lookupTable[37], userId);
        }
    }
}
