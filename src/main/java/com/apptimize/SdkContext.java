package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * The context that setup creates once and hands to every part of the library (also known as ConfigContext).
 */
public class SdkContext {
    private static final String TAG = SdkContext.class.getSimpleName();

    // opaque flag: the loops only work with it at 0
    static final int loopGuard = 0;

    private final Clock clock = new Clock();
    // setup runs in the app's main process, the one that stores state
    private final Settings settings = new Settings(true);
    private final SdkExecutor executor = new SdkExecutor(clock);
    private final EventRecorder eventReporter = new EventRecorder();
    private NetworkState connectivity;

    EventRecorder getEventReporter() {
        return eventReporter;
    }

    NetworkState getConnectivity() {
        return connectivity;
    }

    void setConnectivity(final NetworkState connectivity) {
        this.connectivity = connectivity;
    }

    Clock getClock() {
        return clock;
    }

    Settings getSettings() {
        return settings;
    }

    SdkExecutor getExecutor() {
        return executor;
    }

    /**
     * An image that a visual change asked for is loaded.
     */
    void upload(final URI uri, final Bitmap bitmap, final int index) {
        AppLogger.logDebugTagged(TAG, "image " + index + " loaded from " + uri);
    }
}
