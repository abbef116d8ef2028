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
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, "track goal")) {
            return;
        }
        if (Apptimize.g == null) {
            AppLogger.logWarningTagged(Apptimize.u, "goal tracked before setup");
        } else {
            Apptimize.g.track(this.call.goalName);
        }
    }
}
