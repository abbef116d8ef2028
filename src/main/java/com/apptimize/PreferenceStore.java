/*
 * Process-wide singleton over the app's SharedPreferences. Typed get and put calls wrap their work
 * in task objects and run them through runLocked, which brackets each task between storage.begin
 * and storage.end. Storage is a NoOpStorage until initStorage installs a FileStorage in the app's
 * files directory. init must run before getInstance returns anything but null. Public data methods
 * are synchronized on the instance.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceStore {
	private static final String[] STRINGS = { decode(""), decode(""), decode("") };

	private static PreferenceStore INSTANCE = null;

	/**
	 * This method is not synchronized. The first call wins, and later calls are ignored even with
	 * a different owner.
	 */
	public static void init(SdkContext owner) {
		if (INSTANCE == null) {
			INSTANCE = new PreferenceStore(owner);
		}
	}

	public static PreferenceStore getInstance() {
		return INSTANCE;
	}

	private static final String TAG = PreferenceStore.class.getSimpleName();

	private SdkContext owner = null;

	private Storage storage;

	private PreferenceStore(SdkContext owner) {
		this.owner = owner;

		this.storage = new NoOpStorage(); // dummy until initStorage is called
	}

	// Unmasks a string stored XOR-ed with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	final SharedPreferences getPrefs(Context context) {
		// Disk reads are allowed for this call, and the old policy is restored in finally even if
		// getSharedPreferences throws.
		final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();

		int prefFlag = Context.MODE_PRIVATE;
		// MODE_PRIVATE is combined with PreferenceFlags.MODE only on API 11 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			prefFlag |= PreferenceFlags.MODE;
		}

		try {
			// The file name is the STRINGS[1] prefix followed by the package name.
			return context.getSharedPreferences(STRINGS[1] + context.getPackageName(), prefFlag);
		} finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}
	}

	public synchronized boolean getBoolean(Context context, final String key, boolean defaultValue) {
		// Converting to the application context keeps the tasks from holding an activity.
		context = context.getApplicationContext();

		// ret starts at the default, so if begin fails and the task never runs, the default is
		// returned.
		AtomicReference<Boolean> ret = new AtomicReference<>(defaultValue);
		runLocked(new PreferenceBooleanReadTask(this, ret, context, key, defaultValue));
		return ret.get();
	}

	public synchronized void putBoolean(Context context, final String key, final boolean value) {
		context = context.getApplicationContext();

		// Writes go through runWithContext, which wraps the action in a PreferencesWriteTask.
		runWithContext(context, new BooleanPrefWriter(this, key, value));
	}

	public synchronized long getLong(Context context, final String key, long defaultValue) {
		context = context.getApplicationContext();

		AtomicReference<Long> ret = new AtomicReference<>(defaultValue);
		runLocked(new PreferenceLongReadTask(this, ret, context, key, defaultValue));
		return ret.get();
	}

	public synchronized void putLong(Context context, final String key, final long value) {
		context = context.getApplicationContext();

		runWithContext(context, new LongPrefWriter(this, key, value));
	}

	public synchronized String getString(Context context, final String key, final String defaultValue) {
		context = context.getApplicationContext();

		AtomicReference<String> ret = new AtomicReference<>(defaultValue);
		runLocked(new PreferenceStringReadTask(this, ret, context, key, defaultValue));
		return ret.get();
	}

	public synchronized void putString(Context context, final String key, final String value) {
		context = context.getApplicationContext();

		runWithContext(context, new PreferencePutAction(this, key, value));
	}

	public synchronized void runWithContext(Context context, final PreferenceAction action) {
		context = context.getApplicationContext();

		// Calling getApplicationContext again on an application context changes nothing, so
		// callers may pass either kind.
		runLocked(new PreferencesWriteTask(this, context, action));
	}

	public synchronized void clear(Context context) {
		context = context.getApplicationContext();

		runWithContext(context, new PreferenceClearAction(this));
	}

	public void initStorage(Context context) {

		// Disk writes are allowed only while the FileStorage is built, and the prior policy is
		// restored afterwards.
		final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
		try {
			storage = new FileStorage(new File(context.getFilesDir(), STRINGS[0]));
		} finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}
	}

	private void runLocked(SdkTask action) {
		try {

			// end runs only if begin succeeded, and then even if the task throws.
			storage.begin();
			try {
				action.run();
			} finally {
				storage.end();
			}

		} catch (IOException e) {
			AppLogger.logErrorWithThrowable(TAG, STRINGS[2], e);
		}
	}
}
