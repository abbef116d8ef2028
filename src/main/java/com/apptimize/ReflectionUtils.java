package com.apptimize;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
class ReflectionUtils {

    // The field declared under this name in the class, made accessible.
    static Field findField(final Class<?> forClass, final String name) throws NoSuchFieldException {
        // Declared fields only: a field inherited from a superclass throws NoSuchFieldException.
        final Field field = forClass.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
