/*
 * Each of the four outcomes of an enrollment submission is only written to the log under the
 * Enroller's tag; none is retried or passed on.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Logs the outcome of an enrollment submission.
 */
class EnrollmentCallback implements ResponseCallback<JSONObject> {
    final EnrollTask task;

    EnrollmentCallback(EnrollTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        AppLogger.logDebug(Enroller.TAG, "enrollment accepted: " + result);
    }

    @Override
    public void onFailure() {
        // The Enroller's key is reached through the task's submit task, so that chain must be set
        // when a failure comes in.
        AppLogger.logWarning(Enroller.TAG, "enrollment failed: " + task.enrollmentSubmitTask.enroller.key);
    }

    @Override
    public void onNotModified() {
        AppLogger.logDebug(Enroller.TAG, "enrollment unchanged");
    }

    @Override
    public void onOffline() {
        AppLogger.logDebug(Enroller.TAG, "enrollment not sent: offline");
    }
}
