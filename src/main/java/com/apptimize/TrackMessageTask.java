/*
 * Task that hands the stored JSON message to handleMessage on the owner's screen tracker, read
 * when the task runs.
 */
package com.apptimize;

import org.json.JSONObject;

class TrackMessageTask extends SdkTask {
    final JSONObject message;

    final RuleOwner owner;

    TrackMessageTask(RuleOwner owner, JSONObject message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.screenTracker.handleMessage(this.message);
    }
}
