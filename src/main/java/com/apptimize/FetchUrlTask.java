/*
 * Starts a fetch of the fetcher's URL through the dispatcher's requester, with a DownloadCallback
 * that wraps this task.
 */
package com.apptimize;

class FetchUrlTask extends SdkTask {
    final Fetcher fetcher;

    FetchUrlTask(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        this.fetcher.outer.dispatcher.requester.fetch(this.fetcher.url, new DownloadCallback(this));
    }
}
