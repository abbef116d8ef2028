/*
 * Probes by reflection for an optional class, named by strings[0], and its method strings[1]. When
 * that method returns true, it turns on REFLECTIVE_FEATURE in the context's settings. A missing
 * class or method, or a failed invocation, leaves the settings unchanged.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OptionalFeatureCheck {

    private static final String[] strings = {
            decode(""),
            decode(""),
    };

    // Strings are stored XOR-encoded and decoded when the class loads.
    private static String decode(final String encoded) {
        final int[] key = {82, 11, 119, 109, 45};
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
        }
        return new String(chars).intern();
    }

    public static Class<?> loadTargetClass() throws ClassNotFoundException {
        return Class.forName(strings[0]);
    }

    public static boolean isFeatureEnabled() throws
            ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException {
        Class<?> clazz = loadTargetClass();
        // getMethod finds only public methods, and this call looks for one with no parameters.
        Method method = clazz.getMethod(strings[1]);
        // Invoking with a null receiver needs a static method, and the cast needs that method to
        // return a Boolean.
        return (Boolean) method.invoke(null);
    }

    public static void enableIfSupported(SdkContext context) {
        // The four reflection exceptions are swallowed, so the feature simply stays off when the
        // probe cannot run.
        try {
            if (isFeatureEnabled()) {
                context.getSettings().enable(EventType.REFLECTIVE_FEATURE);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

}
