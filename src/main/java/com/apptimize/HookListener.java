package com.apptimize;

/**
 * Told each time a hooked method has run, with the object it ran on and its arguments.
 */
interface HookListener {
    void onHooked(Object receiver, Object[] args);
}
