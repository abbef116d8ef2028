/*
 * Base for readers that turn an HTTP response stream into a T through parse. The title, etag, body
 * and url fields start null, and owner holds the HttpRequester.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

abstract class StreamReader<T> {
    public String title;
    public String etag;
    public String body;
    public String url;
    final HttpRequester owner;

    public abstract T parse(InputStream inputStream) throws IOException;

    StreamReader(HttpRequester httpRequester) {
        this.owner = httpRequester;
        this.title = null;
        this.etag = null;
        this.body = null;
        this.url = null;
    }
}
