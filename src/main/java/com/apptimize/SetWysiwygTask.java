/*
 * Pending activity task that asks the owner's screen tracker to apply the stored setWysiwygData to
 * whichever activity it is run with.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class SetWysiwygTask extends PendingTask {

    final RuleOwner owner;
    final JSONObject setWysiwygData;

    SetWysiwygTask(RuleOwner owner, JSONObject setWysiwygData) {
        this.owner = owner;
        this.setWysiwygData = setWysiwygData;
    }

    @Override
    public void run(Activity activity) {
        this.owner.screenTracker.applyRules(activity, this.setWysiwygData);
    }
}
