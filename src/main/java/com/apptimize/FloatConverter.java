/*
 * Converts between Number and Float: convert narrows any Number with floatValue, and convertBack
 * returns the Float as is, because a Float already is a Number.
 */
package com.apptimize;

/**
 * Bi-directional type converter between Float and Number.
 */
public class FloatConverter implements BiConverter<Number, Float> {

    @Override
    public Number convertBack(Float source) {
        return source;
    }

    @Override
    public Float convert(Number source) {
        // A null source throws a NullPointerException.
        return source.floatValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetType() {
        return Float.class;
    }
}
