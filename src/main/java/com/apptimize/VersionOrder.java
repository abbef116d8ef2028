package com.apptimize;

import java.util.Comparator;

/**
 * Orders version strings part by part, as {@link Condition#compareVersions} does.
 */
class VersionOrder implements Comparator<String> {

    @Override
    public int compare(final String a, final String b) {
        // Delegates, so sorting and conditions order versions the same way.
        return Condition.compareVersions(a, b);
    }
}
