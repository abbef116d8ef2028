/*
 * Calls a native initialisation method by reflection, passing the device SDK level, a start value,
 * the callback and logger class and method names, the target SDK, five values from a FieldSnapshot
 * and a QA logging flag. It then publishes the Boolean outcome into a shared AtomicBoolean. The
 * call is static, since invoke gets a null target. Access and invocation failures are logged
 * through the native bridge manager's logger and leave the stored result false.
 */
package com.apptimize;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

class InitNativeTask extends SdkTask {
    final Boxing nativeBridge;
    final Method initNative;
    final long libArtStart;
    final String callbackClassName;
    final String callbackMethodName;
    final Object nativeLogger;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    final FieldSnapshot unsafeOffsets;
    final boolean enableQALogs;
    /**
     * Receives the outcome at the end of run and is shared with whoever built this task.
     */
    final AtomicBoolean result;
    // Strings are stored XOR-encoded with a repeating five-character key.
    private static final char[] DECODE_KEY = {60, 41, 10, 25, 49};
    private static final String[] errorMessages = {decode(""), decode("")};

    InitNativeTask(Boxing nativeBridge, Method initNative, long libArtStart, String callbackClassName,
                   String callbackMethodName, Object nativeLogger, String nativeLoggerClassName, String nativeLoggerMethodName,
                   int targetSdkVersion, FieldSnapshot unsafeOffsets, boolean enableQALogs, AtomicBoolean result) {
        this.nativeBridge = nativeBridge;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLogger = nativeLogger;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
        this.result = result;
    }

    /**
     * XORs each char with the key char at index i modulo five and interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= DECODE_KEY[i % DECODE_KEY.length];
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean result = false;
        try {
            // Arguments are positional, so their count, order and types must match the reflected
            // method's parameters. A mismatch raises IllegalArgumentException, which is not caught
            // here.
            result = (Boolean) this.initNative.invoke(null, Build.VERSION.SDK_INT,
                    this.libArtStart, this.callbackClassName, this.callbackMethodName, this.nativeLogger,
                    this.nativeLoggerClassName, this.nativeLoggerMethodName,
                    this.targetSdkVersion,
                    this.unsafeOffsets.index, this.unsafeOffsets.first, this.unsafeOffsets.second, this.unsafeOffsets.third, this.unsafeOffsets.fourth,
                    this.enableQALogs);
        } catch (IllegalAccessException e) {
            // IllegalAccessException is logged with the second message and
            // InvocationTargetException with the first, and both leave result false.
            this.nativeBridge.manager.getLogger().logInfoWithThrowable(Boxing.TAG, errorMessages[1], ExceptionFormatter.format(e));
        } catch (InvocationTargetException e) {
            this.nativeBridge.manager.getLogger().logInfoWithThrowable(Boxing.TAG, errorMessages[0], ExceptionFormatter.format(e));
        }
        // Set after the try so that both caught failure paths still store false.
        this.result.set(result);
    }
}
