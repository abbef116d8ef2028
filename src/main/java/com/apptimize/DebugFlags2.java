package com.apptimize;

/**
 * Describes the type of a value in a JSON schema; {@link VariableMap} describes an object.
 *
 * @param <T> The type of the value
 */
public class DebugFlags2<T> {
    public static final DebugFlags2<?> FIRST = new DebugFlags2<Object>();
    public static final DebugFlags2<?> SECOND = new DebugFlags2<Object>();
    public static final DebugFlags2<?> THIRD = new DebugFlags2<Object>();
}
