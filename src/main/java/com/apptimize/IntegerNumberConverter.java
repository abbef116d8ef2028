/*
 * Converts a Number to an Integer, and an Integer back to a Number.
 */
package com.apptimize;

public class IntegerNumberConverter implements BiConverter<Number, Integer>
{
    @Override
    public Number convertBack(Integer object)
    {
        return object;
    }

    @Override
    public Integer convert(Number object)
    {
        // intValue truncates and narrows: 3.9 becomes 3, and a Long above Integer.MAX_VALUE wraps.
        // A null argument throws NullPointerException.
        return object.intValue();
    }

    @Override
    public Class<Number> getSourceType()
    {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType()
    {
        return Integer.class;
    }
}
