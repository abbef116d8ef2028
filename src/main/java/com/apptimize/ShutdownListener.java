package com.apptimize;

/**
 * Told when the experiment manager has finished processing a change of its state.
 */
public interface ShutdownListener {

    /**
     * Called after the change is processed; no argument says which change.
     */
    void onStateProcessed();
}
