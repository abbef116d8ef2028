/*
 * Preference change that marks every key for removal in the write's editor; nothing is removed
 * until that editor commits.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PreferenceClearAction implements PreferenceAction {

	final PreferenceStore owner;

	PreferenceClearAction(final PreferenceStore owner) {
		this.owner = owner;
	}

	@Override
	public void apply(final SharedPreferences preferences, final SharedPreferences.Editor editor) {
		editor.clear();
	}

}
