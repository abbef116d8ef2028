package com.apptimize;

/**
 * Something that tells {@link AppStateObserver}s of the app's foreground and background changes.
 */
public interface AppStateObservable {

    /**
     * Observers are only added; this interface has no way to remove one.
     */
    void addCallback(AppStateObserver observer);
}
