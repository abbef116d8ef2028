/*
 * Logs a debug message, takes a snapshot of each enrolled test, and sends the enrolled ids
 * together with those snapshots through the experiment manager's event queue.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DebugLogTask extends SdkTask {

    final ExperimentManager experimentManager;
    final String debugMessage;

    DebugLogTask(ExperimentManager experimentManager, String debugMessage) {
        this.experimentManager = experimentManager;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        int flag = EventJson.enabledFlag;
        AppLogger.logDebug(ExperimentManager.TAG, logPrefix + debugMessage);
        List list = new LinkedList();
        Iterator<Long> iterator = experimentManager.getEnrolledIds().iterator();
        // The loop ends when the iterator runs out; when the enabled flag is not zero, it also
        // ends after at most one snapshot.
        do {
            if (!iterator.hasNext()) break;
            long testId = iterator.next();
            list.add(experimentManager.snapshotOf(testId));
        } while (flag == 0);
        // Snapshots are listed in the order the iterator gave the ids.
        experimentManager.eventQueue.sendUpdate(experimentManager.getEnrolledIds(), list);
    }

    private static final String logPrefix = "".intern();

}
