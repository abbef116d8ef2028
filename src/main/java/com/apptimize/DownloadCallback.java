package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

/**
 * Hands the outcome of a list download to the fetcher's listener: the values of a 200, or null for anything else.
 */
class DownloadCallback implements ResponseCallback<Set<String>> {
    final FetchUrlTask task;

    DownloadCallback(FetchUrlTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Set<String> values, HttpURLConnection connection) {
        // An empty set still counts as a result; only the other outcomes report null.
        task.fetcher.callback.onResult(task.fetcher.url, values);
    }

    @Override
    public void onFailure() {
        task.fetcher.callback.onResult(task.fetcher.url, null);
    }

    @Override
    public void onNotModified() {
        // Not-modified also reports null, so the listener cannot tell it from a failure or being
        // offline.
        task.fetcher.callback.onResult(task.fetcher.url, null);
    }

    @Override
    public void onOffline() {
        task.fetcher.callback.onResult(task.fetcher.url, null);
    }
}
