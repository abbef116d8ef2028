/*
 * Resolves a numeric address through NativeBridge.resolve and passes it, with the target and eight
 * arguments, to DeviceQuirks.invokeHooked, returning its result.
 */
package com.apptimize;

public class ObjectInvoker {
    public static Object invoke(Object target, long address, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
        return DeviceQuirks.invokeHooked(target, NativeBridge.resolve(Long.valueOf(address)), arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
