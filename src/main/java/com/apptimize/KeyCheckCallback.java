package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The answer to a metadata request sent to one server: a 200 hands the metadata to the loader, and a 200 or a 304
 * marks that server's key as valid; a failure or being offline leaves it invalid, so the next key is tried.
 */
class KeyCheckCallback implements ResponseCallback<JSONObject> {
    final MetadataLoader loader;
    final AtomicBoolean status;
    final String hash;

    KeyCheckCallback(MetadataLoader loader, AtomicBoolean status, String hash) {
        this.loader = loader;
        this.status = status;
        this.hash = hash;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        // handleResponse runs before the flag is set, so a throw there leaves the key invalid.
        loader.handleResponse(result, connection, hash);
        status.set(true);
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onNotModified() {
        status.set(true);
    }

    @Override
    public void onOffline() {
    }
}
