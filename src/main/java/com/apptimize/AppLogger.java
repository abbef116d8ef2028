/*
 * Static logging front end where each public method fixes a level and two switches, tag
 * replacement and sink skipping, then calls one of two private log routines, with or without a
 * Throwable. In non-debug builds untagged calls are dropped entirely, and tagged ones have their
 * tag swapped for a fixed table entry. The message then goes to LogSink unless skipped, and to
 * Android logcat only if the level passes minLevel; debug builds print every level. Each message
 * gets a per-level prefix from tagPrefixes, and outside debug builds throwables may first be cut
 * to one frame per cause.
 */
package com.apptimize;

import android.util.Log;

public class AppLogger {
    /**
     * Threshold used only for logcat output in non-debug builds; LogSink writes happen before the
     * check and ignore it. A call is dropped when its level's enum ordinal is lower than this
     * one's.
     */
    private static ApptimizeOptions.LogLevel minLevel = ApptimizeOptions.LogLevel.VERBOSE;

    /**
     * Takes effect for later calls and changes neither the debug-build path nor what reaches
     * LogSink.
     */
    public static void setMinLevel(ApptimizeOptions.LogLevel logLevel) {
        minLevel = logLevel;
    }

    public static int controlFlag = 0;

    /**
     * Lookup table decoded once at class load. Indexes 5 and 9 serve as replacement tags, and the
     * other ten are message prefixes, one per level for each of the two log routines, so every
     * entry is used exactly once.
     */
    private static final String[] tagPrefixes = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // XOR-encoded string literal
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat in a cycle; applying the same cycle again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Rebuilds a cause chain as plain Throwable objects that keep each message and only the top
     * stack frame. For example, an exception with 30 frames whose cause has 12 frames becomes two
     * Throwables with one frame each. The original exception types are not kept.
     */
    private static Throwable trimThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        // The cause is trimmed first, so the chain is rebuilt bottom-up and the recursion depth
        // equals the chain length.
        Throwable trim = new Throwable(throwable.getMessage(),trimThrowable(throwable.getCause()));
        // An empty stack trace gives an empty trace rather than reading element 0.
        if (throwable.getStackTrace().length == 0) {
            trim.setStackTrace(new StackTraceElement[0]);
        } else {
            trim.setStackTrace(new StackTraceElement[] { throwable.getStackTrace()[0] } );
        }
        return trim;
    }

    /**
     * Plain delegation to Android's formatter, with no trimming and no build check.
     */
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    // Basic logging

    public static void logDebug(String tag,  String msg) {
        // Untagged call that writes to the sink: in non-debug builds log returns at once, so these
        // reach LogSink and logcat only in debug builds.
        log(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg);

    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.ERROR, false, false  , tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.ERROR, false, false, tag, msg, t);
    }

    public static void logInfo(String tag,  String msg) {
        log(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg);
    }

    public static void logInfoWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.INFO, false, false, tag, msg, t);
    }

    public static void logVerbose(String tag,  String msg) {
        log(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, msg);
    }

    public static void logVerboseWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, msg, t);
    }

    public static void logWarning(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.WARNING, false, false, tag, msg, t);
    }

    // Tagged logging

    public static void logDebugTagged(String tag,  String msg) {
        // Tagged call: in non-debug builds the caller's tag is replaced by a fixed table entry, so
        // the message still reaches LogSink, and logcat if the level passes minLevel.
        log(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, msg);
    }

    public static void logErrorTagged(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg);
    }

    public static void logErrorTaggedWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.ERROR, true, false, tag, msg, t);
    }

    public static void logInfoTagged(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg);
    }

    public static void logInfoTaggedWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.INFO, true, false, tag, msg, t);
    }

    public static void logVerboseTagged(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, msg);
    }

    public static void logWarningTagged(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg);
    }

    public static void logWarningTaggedWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.WARNING, true, false, tag, msg, t);
    }

    // Console-equivalent logging

    public static void logDebugConsole(String tag, String msg) {
        // Console calls skip LogSink. Being untagged, they also return early in non-debug builds,
        // so they print to logcat only in debug builds.
        log(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg);
    }

    public static void logDebugConsoleWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, msg, t);
    }

    public static void logErrorConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg);
    }

    public static void logErrorConsoleWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.ERROR, false, true, tag, msg, t);
    }

    public static void logInfoConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg);
    }

    public static void logInfoConsoleWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.INFO, false, true, tag, msg, t);
    }

    public static void logWarningConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg);
    }

    public static void logWarningConsoleWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.WARNING, false, true, tag, msg, t);
    }

    // Tagged Console-equivalent logging

    public static void logDebugTaggedConsole(String tag, String msg) {
        // Tagged console call: it never reaches LogSink, but in non-debug builds it still reaches
        // logcat under the replaced tag when the level passes minLevel.
        log(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, msg);
    }

    public static void logErrorTaggedConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg);
    }

    public static void logErrorTaggedConsoleWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.ERROR, true, true, tag, msg, t);
    }

    public static void logInfoTaggedConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.INFO, true, true, tag, msg);
    }

    public static void logVerboseTaggedConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, msg);
    }

    public static void logWarningTaggedConsole(String tag, String msg) {
        log(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg);
    }

    public static void logWarningTaggedConsoleWithThrowable(String tag, String msg, Throwable t) {
        log(ApptimizeOptions.LogLevel.WARNING, true, true, tag, msg, t);
    }

    // Internal

    /**
     * Base logging routine.
     *
     * @param level log level
     * @param replaceTag obfuscate tag
     * @param skipSink do not write to the log sink
     * @param tag log tag
     * @param msg message
     */
    private static void log(ApptimizeOptions.LogLevel level,
                           boolean replaceTag,
                           boolean skipSink,
                           String tag,
                           String msg) {

        // This return comes before the sink write, so untagged messages leave no trace at all
        // outside debug builds.
        if (!FeatureFlags.debugBuild) {
            if (replaceTag) {
                tag = tagPrefixes[9];
            } else {
                return;
            }
        }

        if (!skipSink) {
            LogSink.write(level.getTag(), tag, msg, null);
        }

        // Only logcat is filtered here; the sink write above has already happened regardless of
        // level.
        if (!FeatureFlags.debugBuild && minLevel.ordinal() > level.ordinal())
            return;

        // Each level pairs its android.util.Log method with its own prefix entry.
        switch (level) {
            case VERBOSE:

                Log.v(tag, tagPrefixes[10] + msg);

                return;
            case DEBUG:

                Log.d(tag, tagPrefixes[11] + msg);

                return;
            case INFO:

                Log.i(tag, tagPrefixes[7] + msg);

                return;
            case WARNING:

                Log.w(tag, tagPrefixes[8] + msg);

                return;
            case ERROR:

                Log.e(tag, tagPrefixes[6] + msg);
        }
    }

    /**
     * Base logging routine.
     *
     * @param level log level
     * @param replaceTag obfuscate tag
     * @param skipSink do not write to the log sink
     * @param tag log tag
     * @param msg message
     * @param t throwable
     */
    private static void log(ApptimizeOptions.LogLevel level,
                           boolean replaceTag,
                           boolean skipSink,
                           String tag,
                           String msg,
                           Throwable t) {

        if (!FeatureFlags.debugBuild) {
            if (replaceTag) {
                // This is a different table entry from the one the routine without a throwable
                // uses, so the replacement tag depends on which routine ran.
                tag = tagPrefixes[5];
            } else {
                return;
            }
        }

        // Trimming comes before the sink write, so when it applies, LogSink and logcat both
        // receive the trimmed copy; debug builds always keep full traces.
        if (DeviceQuirks.hasQueuedEvents() && !FeatureFlags.debugBuild) {
            t = trimThrowable(t);
        }

        if (!skipSink) {
            LogSink.write(level.getTag(), tag, msg, t);
        }

        if (!FeatureFlags.debugBuild && minLevel.ordinal() > level.ordinal())
            return;

        // Prefixes here come from indexes 0 to 4, separate from those of the routine without a
        // throwable.
        switch (level) {
            case VERBOSE:

                Log.v(tag, tagPrefixes[1] + msg, t);

                return;
            case DEBUG:

                Log.d(tag, tagPrefixes[3] + msg, t);

                return;
            case INFO:

                Log.i(tag, tagPrefixes[0] + msg, t);

                return;
            case WARNING:

                Log.w(tag, tagPrefixes[4] + msg, t);

                return;
            case ERROR:

                Log.e(tag, tagPrefixes[2] + msg, t);
        }
    }
}
