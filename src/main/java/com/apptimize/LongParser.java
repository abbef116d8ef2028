/*
 * Parses a stored decimal string as a Long; bad text throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements JsonParser<Long> {
    @Override
    public Long parse(final String value) {
        return Long.valueOf(value);
    }
}
