package com.apptimize;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

/**
 * The bridge to the device's native hook library. The native start records here what it found.
 */
public class DeviceQuirks {

    static boolean nativeHooksLoaded;

    /**
     * A concurrent map, so listeners can be added and looked up from different threads without
     * locking.
     */
    private static final Map<Method, HookListener> listeners = new ConcurrentHashMap<>();

    static boolean hasQueuedEvents() {
        return nativeHooksLoaded;
    }

    static boolean isActive() {
        return nativeHooksLoaded;
    }

    static void addListenerIfAbsent(Method method, HookListener listener) {
        // The first listener registered for a method wins, and later ones are ignored.
        listeners.putIfAbsent(method, listener);
    }

    // Calls the original method with as many of the arguments as it takes (no hook library is loaded, so the
    // original is the method itself), then tells the method's listener.
    @SneakyThrows
    static Object invokeHooked(Object receiver, Method method, Object arg1, Object arg2, Object arg3, Object arg4,
                               Object arg5, Object arg6, Object arg7, Object arg8) {
        // Trims the eight slots to the method's arity. For example, a two-parameter method gets
        // arg1 and arg2. An arity over eight is padded with nulls.
        Object[] args = Arrays.copyOf(new Object[] {arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8},
                method.getParameterTypes().length);
        Object result = method.invoke(receiver, args);
        // The listener runs only after invoke returns; a thrown exception skips it.
        HookListener listener = listeners.get(method);
        if (listener != null) {
            listener.onHooked(receiver, args);
        }
        return result;
    }
}
