package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * The crash snapshots, one file each in the app's files dir: the time in milliseconds on the first line, the
 * details after it. The latest snapshot is read once (its file is deleted); the cached one stays for the next start.
 */
class ConfigStorage {
    private static final String TAG = ConfigStorage.class.getSimpleName();

    static File getConfigDir(final Context context) {
        return context.getFilesDir();
    }

    static File getConfigFile(final Context context, final String key) {
        return new File(getConfigDir(context), key);
    }

    static ConfigSnapshot loadConfig(final Context context, final SdkContext sdkContext, final String key) {
        final File file = getConfigFile(context, key);
        final ConfigSnapshot snapshot = loadCachedConfig(context, sdkContext, key);
        if (snapshot != null) {
            // Deleted only after a successful parse; an unreadable file stays and is read again
            // next time.
            file.delete();
        }
        return snapshot;
    }

    static ConfigSnapshot loadCachedConfig(final Context context, final SdkContext sdkContext, final String key) {
        final String content = DeviceIdentity.readFile(getConfigFile(context, key));
        if (content == null) {
            return null;
        }
        // Only the first newline splits; later newlines belong to the details.
        final int lineEnd = content.indexOf('\n');
        final String time = lineEnd < 0 ? content : content.substring(0, lineEnd);
        try {
            // trim tolerates a trailing carriage return or spaces. Example: "123\nboom" gives
            // Date(123) and details "boom"; "123" alone gives empty details.
            return new ConfigSnapshot(new Date(Long.parseLong(time.trim())), lineEnd < 0 ? "" : content.substring(lineEnd + 1));
        } catch (NumberFormatException e) {
            AppLogger.logWarningTaggedWithThrowable(TAG, "unreadable crash snapshot " + key, e);
            return null;
        }
    }
}
