/*
 * Passes a receiver, a Method and exactly eight argument slots straight to
 * DeviceQuirks.invokeHooked and returns its result unchanged.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Forwards a reflective call with up to eight arguments to DeviceQuirks.
 */
public class MethodInvoker {

    public static Object invoke(Object receiver, Method methodToInvoke, Object param1, Object param2,
                                Object param3, Object param4, Object param5, Object param6, Object param7,
                                Object param8) {
        // All eight slots are always forwarded, whatever the target method's parameter count.
        return DeviceQuirks.invokeHooked(receiver, methodToInvoke,
                                                  param1, param2, param3, param4,
                                                  param5, param6, param7, param8);
    }
}
