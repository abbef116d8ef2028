/*
 * A callback with no arguments and no result, run through invoke.
 */
package com.apptimize;

public interface Callback
{
    void invoke();
}
