package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Small helpers for diagnostics: the text of an exception, null-safe equality and the id of this
 * installation of the library (kept in its cache folder once that is known).
 */
public class ExceptionFormatter {

    private static final String TAG = ExceptionFormatter.class.getSimpleName();
    private static final String ID_FILE = "instance-id";

    private static File cacheDir;
    private static String instanceId;

    public static String format(final Throwable error) {
        final StringWriter writer = new StringWriter();
        // The full trace, causes included, as printStackTrace writes it.
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean areEqual(final Object a, final Object b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Synchronized with getInstanceId, so an id is never read from one folder and cached for
     * another.
     */
    public static synchronized void setCacheDir(final File dir) {
        cacheDir = dir;
        // Clears the cached id, so the next call reads or makes it in the new folder.
        instanceId = null;
    }

    /**
     * @return the id of this installation: read from the cache folder, or made and saved there.
     */
    public static synchronized String getInstanceId() {
        if (instanceId != null) {
            return instanceId;
        }
        // Without a folder, the id lives only in memory until setCacheDir clears it.
        final File file = cacheDir == null ? null : new File(cacheDir, ID_FILE);
        if (file != null && file.isFile()) {
            try {
                instanceId = new String(CryptoUtils.readAllBytes(new FileInputStream(file)), StandardCharsets.UTF_8);
                return instanceId;
            } catch (IOException e) {
                AppLogger.logWarningWithThrowable(TAG, ID_FILE, e);
            }
        }
        // Random UUID, e.g. 36 characters with hyphens, saved as UTF-8 text.
        instanceId = UUID.randomUUID().toString();
        if (file != null) {
            try {
                final FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(instanceId.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A failed save is only logged; the in-memory id is still returned and used until
                // the cache is cleared.
                AppLogger.logWarningWithThrowable(TAG, ID_FILE, e);
            }
        }
        return instanceId;
    }
}
