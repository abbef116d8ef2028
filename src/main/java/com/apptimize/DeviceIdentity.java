package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Small file helpers.
 */
class DeviceIdentity {
    private static final String TAG = DeviceIdentity.class.getSimpleName();

    // The whole content of a file, or null when it is missing or cannot be read.
    static String readFile(final File file) {
        // A directory or missing path gives null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        // The stream is closed on every path, including a read that fails part way.
        try (FileInputStream in = new FileInputStream(file)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding waits until every byte is read, so a multibyte character split across two
            // buffer reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            AppLogger.logWarningTaggedWithThrowable(TAG, "cannot read " + file, e);
            return null;
        }
    }
}
