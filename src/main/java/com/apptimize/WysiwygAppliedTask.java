package com.apptimize;

import java.util.List;

/**
 * Once the editor's entries are applied, adds them to the rule tree and applies it to every tracked view.
 */
class WysiwygAppliedTask extends SdkTask {
    final ScreenTracker tracker;
    final Integer previousScore;
    final List<ConfigEntry> entries;

    WysiwygAppliedTask(final ScreenTracker tracker, final Integer previousScore, final List<ConfigEntry> entries) {
        this.tracker = tracker;
        this.previousScore = previousScore;
        this.entries = entries;
    }

    @Override
    public void run() {
        // Entries are added before the loop, so every node gets the full rule tree.
        tracker.viewRules.addEntries(entries);
        for (final ViewNode node : tracker.getAllNodes()) {
            // apply, not refresh: the nodes already tracked are kept.
            node.apply(tracker.viewRules);
        }
    }
}
