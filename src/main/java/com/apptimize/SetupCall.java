/*
 * Starts SDK setup from a context, options and an app key. When run, it sets the dispatcher mode
 * from the background-setup option and dispatches a SetupTask in a way that depends on that mode.
 * It then queues a metadata wait task when an update timeout is configured. Finally it records how
 * long this dispatch work took, along with the timeout and the first-run and version-update flags.
 */
package com.apptimize;

import android.content.Context;

final class SetupCall extends SdkTask {
    final String appKey;
    final Context context;
    final ApptimizeOptions options;

    SetupCall(Context context, ApptimizeOptions options, String appKey) {
        this.context = context;
        this.options = options;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        int flag = Apptimize.D;
        // The measured time covers only the work done in this method; when the setup task is
        // posted, its own run time is not included.
        long startTimeMs = System.currentTimeMillis();
        // A call tracer is created only in debug builds; otherwise the current tracer is cleared
        // to null.
        CallTracer.current = FeatureFlags.debugBuild ? CallTracer.create(this.context) : null;
        // The mode has to be set before the dispatch block, because the block branches on it.
        TaskDispatcher.setMode(this.options.isSetupInBackground());
        SetupTask setupTask = new SetupTask(this);
        dispatch:
        {
            // In async mode the task is posted to the SDK thread, and the block ends there when
            // the flag is zero.
            if (TaskDispatcher.mode == LogMode.ASYNC) {
                TaskDispatcher.postToSdkThread(setupTask);
                if (flag == 0) {
                    break dispatch;
                }
            }
            if (TaskDispatcher.mode == LogMode.SYNC) {
                TaskDispatcher.execute(setupTask);
                if (flag != 0) {
                    TaskDispatcher.postWithTimeout(setupTask, 3);
                }
            } else {
                TaskDispatcher.postWithTimeout(setupTask, 3);
            }
        }
        // A MetadataWaitTask is queued only when a metadata timeout was given; a null timeout
        // skips the wait entirely.
        if (this.options.getUpdateMetaDataTimeout() != null) {
            TaskDispatcher.postToSdkThread(new MetadataWaitTask(this));
        }
        Apptimize.setupMetrics.record(System.currentTimeMillis() - startTimeMs, this.options.getUpdateMetaDataTimeout(), UserStore.isFirstRun(this.context, Apptimize.sdkContext), UserStore.isVersionUpdated(this.context, Apptimize.sdkContext));
    }
}
