package com.apptimize;

import android.content.Context;

final class SetupCall extends SdkTask {
    final String val$appKey;
    final Context val$context;
    final ApptimizeOptions val$options;

    SetupCall(Context context, ApptimizeOptions options, String appKey) {
        this.val$context = context;
        this.val$options = options;
        this.val$appKey = appKey;
    }

    @Override
    public void run() {
        int flag = Apptimize.D;
        long startTimeMs = System.currentTimeMillis();
        CallTracer.current = FeatureFlags.debugBuild ? CallTracer.create(this.val$context) : null;
        TaskDispatcher.setMode(this.val$options.isSetupInBackground());
        SetupTask setupTask = new SetupTask(this);
        dispatch:
        {
            if (TaskDispatcher.mode == LogMode.ASYNC) {
                TaskDispatcher.post2(setupTask);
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
        if (this.val$options.getUpdateMetaDataTimeout() != null) {
            TaskDispatcher.post2(new MetadataWaitTask(this));
        }
        Apptimize.d.record(System.currentTimeMillis() - startTimeMs, this.val$options.getUpdateMetaDataTimeout(), UserStore.isFirstRun(this.val$context, Apptimize.o), UserStore.isVersionUpdated(this.val$context, Apptimize.o));
    }
}
