package com.apptimize;

/**
 * Text helpers for log lines.
 */
public class StringUtils {

    public static String quote(final String text) {
        // A null text gives "null" in quotes; quotes inside the text are not escaped.
        return "\"" + text + "\"";
    }
}
