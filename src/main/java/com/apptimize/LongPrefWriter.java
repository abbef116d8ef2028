/*
 * A preference action that writes its long under its key through the editor passed to apply; the
 * stored preferences are not read.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPrefWriter implements PreferenceAction {

	final PreferenceStore owner;
	final String key;
	final long value;

	LongPrefWriter(final PreferenceStore owner, final String key, final long value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public void apply(final SharedPreferences preferences, final SharedPreferences.Editor editor) {
		editor.putLong(key, value);
	}

}
