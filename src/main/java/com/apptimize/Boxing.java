package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

/**
 * The native start: hands the device's native hook library what it needs through {@link InitNativeTask} and
 * records in {@link DeviceQuirks} whether the hooks are on.
 */
class Boxing {
    static final String TAG = Boxing.class.getSimpleName();

    final NativeBridge manager;

    Boxing(final NativeBridge manager) {
        this.manager = manager;
    }

    @SneakyThrows
    static boolean start(final Context context) {
        final Boxing boxing = new Boxing(new NativeBridge());
        final NativeBridge.NativeLog logger = boxing.manager.getLogger();
        final AtomicBoolean result = new AtomicBoolean();
        new InitNativeTask(boxing,
                NativeBridge.class.getDeclaredMethod("initNative", int.class, long.class, String.class, String.class,
                        Object.class, String.class, String.class, int.class, int.class, int.class, int.class,
                        int.class, int.class, boolean.class),
                // libart's start address is not known on the Java side
                0L, ObjectInvoker.class.getName(), "invoke",
                logger, logger.getClass().getName(), "logInfoWithThrowable",
                context.getApplicationInfo().targetSdkVersion, FieldSnapshot.EMPTY, FeatureFlags.debugBuild,
                result).run();
        // AtomicBoolean starts false, so if the task never sets it, hooks count as off both here
        // and in the return value.
        DeviceQuirks.nativeHooksLoaded = result.get();
        AppLogger.logInfo(TAG, "native hooks on: " + result.get());
        return result.get();
    }
}
