package com.apptimize;

/**
 * Value source that returns null for every name.
 */
public class NullValueSource implements Context2 {

    @Override
    public Object getProperty(String name) {
        return null;
    }

}
