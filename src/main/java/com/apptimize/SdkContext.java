package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.net.URI;
import java.util.List;

/**
 * The context that setup creates once and hands to every part of the library.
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
    private Resources resources;
    private SessionSink sessionSink;
    /** The editor's entries, while its preview holds the screen. */
    private List<ConfigEntry> editorEntries;

    EventRecorder getEventReporter() {
        return eventReporter;
    }

    NetworkState getConnectivity() {
        return connectivity;
    }

    void setConnectivity(final NetworkState connectivity) {
        this.connectivity = connectivity;
    }

    Resources getResources() {
        return resources;
    }

    void setResources(final Resources resources) {
        this.resources = resources;
    }

    void setSessionSink(final SessionSink sessionSink) {
        this.sessionSink = sessionSink;
    }

    /**
     * The editor's entries take the screen from the experiments' entries, then the task applies them.
     */
    void applyConfig(final List<ConfigEntry> entries, final SdkTask then) {
        this.editorEntries = entries;
        then.run();
    }

    /**
     * The editor's session ended: it lets go of the screen.
     */
    void releaseConfig() {
        this.editorEntries = null;
    }

    /**
     * Whether the experiments' entries may be applied: not while the editor's preview holds the screen.
     */
    boolean accepts(final List<ConfigEntry> entries) {
        return editorEntries == null;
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
