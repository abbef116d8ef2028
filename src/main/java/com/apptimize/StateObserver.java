package com.apptimize;

/**
 * Tells the metadata loader whether the stored state may be used.
 */
interface StateObserver {

    void attach(MetadataLoader loader);

    /**
     * When false, the loader must not use the stored state.
     */
    boolean isAvailable();
}
