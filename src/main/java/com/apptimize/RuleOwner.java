package com.apptimize;

import org.json.JSONObject;

/**
 * The editor connection's delegate for the screen: editor rules are applied with the current activity, the
 * other messages go to the session sink.
 */
class RuleOwner implements CommandDelegate {
    final ScreenTracker screenTracker;

    RuleOwner(final ScreenTracker screenTracker) {
        this.screenTracker = screenTracker;
    }

    @Override
    public void handleCommand(final JSONObject data) {
        screenTracker.dispatcher.post(new TrackMessageTask(this, data));
    }

    @Override
    public void handleUpdate(final JSONObject data) {
        screenTracker.dispatcher.schedule(new SetWysiwygTask(this, data));
    }

    @Override
    public void handleChange(final JSONObject data) {
        screenTracker.dispatcher.schedule(new SetWysiwygTask(this, data));
    }

    @Override
    public void handleState(final JSONObject data) {
        screenTracker.dispatcher.post(new TrackMessageTask(this, data));
    }

    @Override
    public void handleRestore(final JSONObject data) {
        screenTracker.dispatcher.post(new TrackMessageTask(this, data));
    }

    @Override
    public void handleTag(final JSONObject data) {
        screenTracker.dispatcher.post(new TrackMessageTask(this, data));
    }

    @Override
    public void reset() {
        // the editor's session ended: the experiments' entries are applied again
        screenTracker.sdkContext.releaseConfig();
        screenTracker.refresh();
    }
}
