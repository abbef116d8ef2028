package com.apptimize;

import java.net.HttpURLConnection;

/**
 * What {@link HttpRequester} tells the caller of a request: the parsed body of a 200 response, a failure (another
 * status, or an I/O error), a 304 (the cached copy is current), or that the device is offline and nothing was sent.
 */
interface ResponseCallback<T> {
    void onSuccess(T result, HttpURLConnection connection);

    void onFailure();

    /**
     * A 304 carries no body; the caller keeps its cached copy.
     */
    void onNotModified();

    void onOffline();
}
