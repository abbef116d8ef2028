package com.apptimize;

/**
 * Value source that returns null for every name.
 */
public class NullValueSource implements PropertyResolver {

    @Override
    public Object getProperty(String name) {
        return null;
    }

}
