/*
 * Walks the current thread's stack and compares each frame with every method of an attribute. A
 * frame matches when its class name and method name match; parameter types are ignored, so all
 * overloads match. A match counts as allowed only when the frame also matches allowedCaller, the
 * attribute's list has no two methods with the same class and name, and isRecursiveCall finds no
 * repeat. Each disallowed match logs an error, together with a fresh Exception that records where
 * the check ran.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Logs an error whenever one of an attribute's methods is found on the call stack, unless that frame is the
 * allowed caller, the attribute has no duplicate methods and the method is not called recursively.
 */
public class MethodCallVerifier 
{
    private static final String className = MethodCallVerifier.class.getSimpleName();
    private static final String[] messages = { decode(""), decode("") };

    /**
     * Matching by class and name alone means one frame can match several overloads at once.
     */
    private static boolean matchesFrame(StackTraceElement frame, Method method)
    {
        if (frame.getClassName().equals(method.getDeclaringClass().getName()))
        {
            if (frame.getMethodName().equals(method.getName()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares every ordered pair of methods, so the cost grows with the square of the list size.
     * For example, foo(int) and foo(String) in the same class count as duplicates.
     */
    private static boolean hasDuplicateMethods(List<Method> list)
    {
        // Two distinct methods with the same declaring class and name count as duplicates
        for (Method m1 : list)
        {
            for (Method m2 : list)
            {
                // When FeatureFlags.enabled is set, the equality test is bypassed and both loops
                // stop after the first pair.
                if (m1.equals(m2) == false || FeatureFlags.enabled)
                {
                    if (m1.getDeclaringClass().equals(m2.getDeclaringClass()))
                    {
                        if (m1.getName().equals(m2.getName()))
                        {
                            return true;
                        }
                    }
                }
                if (FeatureFlags.enabled)
                {
                    break;
                }
            }

            if (FeatureFlags.enabled)
            {
                break;
            }
        }

        return false;
    }

    private static boolean isRecursiveCall(StackTraceElement[] fullStack, Method matchingMethod)
    {
        Set<Integer> lineNumbersSeen = new HashSet<>();

        for (StackTraceElement frame : fullStack)
        {
            if (matchesFrame(frame, matchingMethod))
            {
                // Frames without line information report a negative number, so two such frames
                // also count as a repeat.
                if (lineNumbersSeen.contains(frame.getLineNumber()))
                {
                    return true;
                }

                lineNumbersSeen.add(frame.getLineNumber());
            }

            if (FeatureFlags.enabled)
            {
                break;
            }
        }

        return false;
    }

    public static void checkCall(Attribute attribute, Method allowedCaller)
    {
        // A method without overloads in the list gets at most one error per matching frame. An
        // overloaded one gets an error for each overload that matches.
        List<Method> methods = attribute.getMethods();

        for (StackTraceElement element : Thread.currentThread().getStackTrace())
        {
            for (Method method : methods)
            {
                if (matchesFrame(element, method))
                {
                    boolean allowed = false;
                    // A frame that matches an attribute method but not allowedCaller stays
                    // disallowed.
                    if (matchesFrame(element, allowedCaller)) {
                        allowed = !hasDuplicateMethods(methods);
                        // A fresh stack trace is taken here, and it includes the frames of this
                        // check itself.
                        allowed = allowed && !isRecursiveCall(Thread.currentThread().getStackTrace(), method);
                    }
                    if (!allowed) {
                        // The message is the attribute name placed between messages[1] and
                        // messages[0].
                        AppLogger.logErrorWithThrowable(className, messages[1] + attribute.getName() + messages[0], new Exception());
                    }
                }

                if (FeatureFlags.enabled)
                {
                    break;
                }
            }
            if (FeatureFlags.enabled)
                break;
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded)
    {
        // The five masks repeat by index modulo 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 115;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        return new String(chars).intern();
    }
}
