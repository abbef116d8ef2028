package com.apptimize;

/**
 * Gives the value of a named property, for the rules that rank and filter views.
 */
public interface PropertyResolver {

    Object getProperty(String name);
}
