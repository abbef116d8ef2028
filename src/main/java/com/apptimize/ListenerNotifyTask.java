/*
 * Reapplies the screen tracker's current viewRules to the ViewNodes from getAllNodes, reached
 * through the ProfileUpdateTask that posted this task. A non-zero Flags.mode stops after the first
 * node.
 */
package com.apptimize;

class ListenerNotifyTask extends SdkTask {

    final ProfileUpdateTask profileUpdateTask;

    ListenerNotifyTask(ProfileUpdateTask profileUpdateTask) {
        this.profileUpdateTask = profileUpdateTask;
    }

    @Override
    public void run() {
        int loopGuard = Flags.mode;
        for (ViewNode viewNode : this.profileUpdateTask.screenTracker.getAllNodes()) {
            viewNode.apply(this.profileUpdateTask.screenTracker.viewRules);
            if (loopGuard != 0) {
                return;
            }
        }
    }
}
