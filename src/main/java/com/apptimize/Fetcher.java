package com.apptimize;

/**
 * Downloads one list that a condition names by URL, on the dispatcher's executor.
 */
class Fetcher implements Runnable {
    final ListPrefetcher outer;
    final String url;
    final ListResultListener callback;

    Fetcher(ListPrefetcher outer, String url, ListResultListener callback) {
        this.outer = outer;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        SafeRunner.schedule(PropertySource.TAG, new FetchUrlTask(this));
    }
}
