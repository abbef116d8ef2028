package com.apptimize;

import java.io.InputStream;

/**
 * A POST of a body (sent gzipped) whose response body is not read: the caller only wants the connection.
 */
class UploadRequest extends StreamReader<Void> {

    UploadRequest(HttpRequester requester, String url, String body) {
        super(requester);
        this.url = url;
        this.body = body;
        this.title = "upload";
    }

    @Override
    public Void parse(InputStream inputStream) {
        // Always null: the response body is never read.
        return null;
    }
}
