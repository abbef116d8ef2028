package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the connection of a successful upload, so that {@link HttpRequester#post} can hand it back; on any other
 * outcome the result stays null.
 */
class UploadCallback implements ResponseCallback<Void> {
    final HttpRequester requester;
    final AtomicReference<HttpURLConnection> result;

    UploadCallback(HttpRequester requester, AtomicReference<HttpURLConnection> result) {
        this.requester = requester;
        this.result = result;
    }

    @Override
    public void onSuccess(Void body, HttpURLConnection connection) {
        // Only a success sets the result.
        result.set(connection);
    }

    /**
     * Failure, not-modified and offline all leave the result null, so the caller cannot tell them
     * apart.
     */
    @Override
    public void onFailure() {
    }

    @Override
    public void onNotModified() {
    }

    @Override
    public void onOffline() {
    }
}
