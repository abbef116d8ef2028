package com.apptimize;

/**
 * Records that the user reached one of the app's goals.
 */
final class GoalTask extends SdkTask {
    final GoalCall call;

    GoalTask(GoalCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "track goal")) {
            return;
        }
        if (Apptimize.core == null) {
            AppLogger.logWarningTagged(Apptimize.TAG, "goal tracked before setup");
        } else {
            Apptimize.core.track(this.call.goalName);
        }
    }
}
