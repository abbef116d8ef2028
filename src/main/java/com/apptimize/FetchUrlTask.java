package com.apptimize;

class FetchUrlTask extends SdkTask {
    final Fetcher fetcher;

    FetchUrlTask(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        this.fetcher.outer.owner.requester.fetch(this.fetcher.url, new DownloadCallback(this));
    }
}
