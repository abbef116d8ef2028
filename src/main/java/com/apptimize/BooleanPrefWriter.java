/*
 * Stages one boolean preference write: apply only puts value under key on the caller's editor, so
 * nothing is stored until the caller commits that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPrefWriter implements PreferenceAction {

	final PreferenceStore owner;
	final String key;
	final boolean value;

	BooleanPrefWriter(final PreferenceStore owner, final String key, final boolean value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public void apply(final SharedPreferences preferences, final SharedPreferences.Editor editor) {
		editor.putBoolean(key, value);
	}

}
