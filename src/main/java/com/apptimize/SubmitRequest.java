package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * A POST of a value (sent gzipped) whose response is a JSON object, read by {@link HttpRequester} itself.
 */
class SubmitRequest extends StreamReader<JSONObject> {

    SubmitRequest(HttpRequester requester, String url, String body) {
        super(requester);
        this.url = url;
        this.body = body;
        this.title = "submit";
    }

    @Override
    public JSONObject parse(InputStream inputStream) {
        // The response is parsed with the owning requester, so its rules for reading a response
        // apply here too.
        return HttpRequester.parseResponse(owner, inputStream);
    }
}
