package com.apptimize;

/**
 * Build-time switches. This is a release build: every switch is off.
 */
public class FeatureFlags {

    public static final boolean debugBuild = false;
    public static final boolean debugChecks = false;
    public static final boolean logPayloads = false;
    public static final boolean verifyCalls = false;

    // opaque flag: the code only works with it at false
    public static final boolean enabled = false;

    // no built-in app key: the key comes from the app's properties
    public static final String defaultKey = null;
}
