package com.apptimize;

import java.util.concurrent.TimeUnit;

/**
 * Holds the SDK thread until the first metadata are in, or until the app's timeout has passed,
 * so that calls made after setup see them.
 */
final class MetadataWaitTask extends SdkTask {
    private static final String TAG = MetadataWaitTask.class.getSimpleName();
    final SetupCall call;

    MetadataWaitTask(SetupCall setup) {
        this.call = setup;
    }

    @Override
    public void run() {
        final long timeoutMs = this.call.options.getUpdateMetaDataTimeout();
        try {
            // A timeout is not an error: setup goes on with what is stored.
            if (!Apptimize.metadataLoaded.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                AppLogger.logInfoTagged(TAG, "no metadata within " + timeoutMs + " ms; going on with what is stored");
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, just as a timeout would, with only a warning.
            AppLogger.logWarningTaggedWithThrowable(TAG, "wait for metadata interrupted", e);
        }
    }
}
