package com.apptimize;

/**
 * One upload of the {@link ResultsUploader}: the manager sends what is pending.
 */
class UploadTask extends SdkTask {
    final ResultsUploader uploader;

    UploadTask(ResultsUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        // The uploader only triggers the send; the manager decides what counts as pending.
        uploader.getManager().sendPendingEvents();
    }
}
