package com.apptimize;

import java.util.Map;

/**
 * A set of named versions, as a version-range condition gives them and as each installed entry holds them.
 */
class VersionMatcher {

    private final Map<String, String> versions;

    VersionMatcher(final Map<String, String> versions) {
        this.versions = versions;
    }

    /**
     * Compares the other entry's version of each name this matcher holds against this matcher's version:
     * the lowest result, negative when the other entry lacks a name or is below it on one.
     */
    int compare(final VersionMatcher other, final VersionOrder order) {
        // Starts at 0, so the result is never positive. Results 1 and -2 give -2, all names above
        // give 0, and an empty matcher gives 0.
        int result = 0;
        for (final Map.Entry<String, String> entry : versions.entrySet()) {
            final String version = other.versions.get(entry.getKey());
            if (version == null) {
                // A missing name ends the comparison at once with -1, whatever the names before
                // gave.
                return -1;
            }
            result = Math.min(result, order.compare(version, entry.getValue()));
        }
        return result;
    }
}
