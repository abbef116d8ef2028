package com.apptimize;

import java.lang.reflect.Method;

/**
 * Reflection helpers: class names, and methods looked up through the superclasses.
 */
class ClassNames {

    private static final String TAG = ClassNames.class.getSimpleName();

    static String nameOf(final Class<?> type) {
        return type.getName();
    }

    /**
     * @return the name under which the context finds the class.
     */
    static String nameFor(final SdkContext context, final Class<?> type) {
        // The context is not consulted: the result is always the class's binary name.
        return nameOf(type);
    }

    /**
     * @return the method declared by the class or its nearest superclass.
     * @throws NoSuchMethodException when neither declares it.
     */
    static Method findMethod(final Class<?> type, final String name, final Class<?>... parameterTypes)
            throws NoSuchMethodException {
        // Walks up to Object and stops at null; getDeclaredMethod also finds private methods,
        // which getMethod would skip.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // Each miss is logged verbosely before the superclass is tried.
                AppLogger.logVerbose(TAG, name);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
