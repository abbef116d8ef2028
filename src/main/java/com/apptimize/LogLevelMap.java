package com.apptimize;

/**
 * The case number of each log level in ConfigManager.log's switch: VERBOSE 1, DEBUG 2, INFO 3, WARNING 4, ERROR 5.
 */
class LogLevelMap {

    /**
     * Sized by the enum, so a level added later keeps 0, which matches no case in the switch.
     */
    static final int[] switchMap = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        switchMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        switchMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        switchMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        switchMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        switchMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
    }
}
