package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Java side of the device's native hook library: the native entry that starts it, the logger it writes
 * through, and the hooked methods by the address the library gives them. No hook library ships with this
 * build, so initNative stays unbound: calling it fails and the hooks stay off.
 */
class NativeBridge {

    /**
     * Keyed by the address the native library reports; a concurrent map, so lookups and adds need
     * no outer lock.
     */
    static final Map<Long, Method> hookedMethods = new ConcurrentHashMap<>();

    final NativeLog logger = new NativeLog();

    /**
     * No library binds this method here, so a call throws UnsatisfiedLinkError and no hook is
     * installed.
     */
    static native boolean initNative(int sdkInt, long libArtStart, String callbackClassName, String callbackMethodName,
                                     Object nativeLogger, String nativeLoggerClassName, String nativeLoggerMethodName,
                                     int targetSdkVersion, int offsetIndex, int firstOffset, int secondOffset,
                                     int thirdOffset, int fourthOffset, boolean enableQALogs);

    // The hooked method the library calls back for (through ObjectInvoker).
    static Method resolve(final Long address) {
        // Null when no method is registered at that address.
        return hookedMethods.get(address);
    }

    NativeLog getLogger() {
        return logger;
    }

    // The library and the start report through this, with the details as text.
    static class NativeLog {
        void logInfoWithThrowable(final String tag, final String msg, final String details) {
            // Logged at info level, with the details on the line under the message.
            AppLogger.logInfo(tag, msg + '\n' + details);
        }
    }
}
