package com.apptimize;

/**
 * Describes the type of a value in a JSON schema; {@link VariableMap} describes an object.
 *
 * @param <T> The type of the value
 */
public class SchemaType<T> {
    public static final SchemaType<?> FIRST = new SchemaType<Object>();
    public static final SchemaType<?> SECOND = new SchemaType<Object>();
    public static final SchemaType<?> THIRD = new SchemaType<Object>();
}
