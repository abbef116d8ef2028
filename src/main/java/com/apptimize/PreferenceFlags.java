package com.apptimize;

import android.content.Context;

/**
 * The mode added to MODE_PRIVATE from API 11: the preferences are shared by the app's processes.
 */
@SuppressWarnings("deprecation")
class PreferenceFlags {

	/**
	 * A deprecated constant, hence the suppression on the class.
	 */
	static final int MODE = Context.MODE_MULTI_PROCESS;
}
