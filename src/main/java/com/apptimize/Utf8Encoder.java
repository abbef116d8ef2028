package com.apptimize;

import android.util.Base64;

/**
 * Encodes bytes as text (Base64), for keys and encrypted payloads.
 */
public class Utf8Encoder {

    public static String encode(final byte[] bytes) {
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so the text
        // holds line breaks.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
