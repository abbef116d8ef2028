package com.apptimize;

/**
 * Opaque switches of the rules: the code only works with them off.
 */
final class Config {

    /**
     * A constant false, so javac drops any code guarded by it.
     */
    static final boolean enabled = false;

    private Config() {
    }
}
