package com.apptimize;

/**
 * A variant value to turn into a result: its source, the key of the variable it sets and where it was decided.
 */
class ExperimentRequest {

    final ValueSource source;
    final String key;
    final Origin origin;

    ExperimentRequest(final ValueSource source, final String key, final Origin origin) {
        this.source = source;
        this.key = key;
        this.origin = origin;
    }
}
