package com.apptimize;

/**
 * Opaque switch of the code: it only works with it off.
 */
class CountFlags {

    /**
     * A constant false; javac omits code guarded by it.
     */
    static final boolean countCalls = false;
}
