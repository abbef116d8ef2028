/*
 * Callback that receives an object together with an integer index.
 */
package com.apptimize;

public interface IndexedValueHandler {

    public void accept(Object obj, int idx);
}
