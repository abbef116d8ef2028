package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The screen side of an editor session: while the editor connection is open, it sends the current activity's
 * view hierarchy through it.
 */
class SessionSink {
    static final String logTag = SessionSink.class.getSimpleName();

    final ScreenTracker screenTracker;
    final SyncManager sender;
    final Settings settings;
    final ActivityHub hub;
    private String identifier;

    SessionSink(final ScreenTracker screenTracker, final SyncManager sender, final Settings settings,
            final ActivityHub hub) {
        this.screenTracker = screenTracker;
        this.sender = sender;
        this.settings = settings;
        this.hub = hub;
    }

    void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sends the current activity's hierarchy, when the editor is connected.
     */
    void flush() {
        if (sender != null && sender.isConnected()) {
            hub.schedule(new ActivityStartCallback(this));
        }
    }

    void handleMessage(final JSONObject message) {
        flush();
    }

    @SneakyThrows
    void handleActivity(final Activity activity) {
        // the keys are emptied text, as the editor's messages
        sendMessage(new JSONObject().put("", identifier).put("", screenTracker.getNodesJson(activity)));
    }

    void sendMessage(final JSONObject message) {
        sender.sendOrQueue(message);
    }
}
