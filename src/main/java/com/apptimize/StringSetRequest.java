package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A GET of a list that a targeting condition names by URL; the body, a JSON array of strings, becomes a set.
 */
class StringSetRequest extends StreamReader<Set<String>> {

    StringSetRequest(HttpRequester requester, String url) {
        super(requester);
        this.url = url;
        this.title = "list";
    }

    @Override
    public Set<String> parse(InputStream inputStream) throws IOException {
        try {
            // The whole body is read into memory and decoded as UTF-8; duplicate strings collapse
            // into one entry of the set.
            JSONArray array = new JSONArray(new String(CryptoUtils.readAllBytes(inputStream), StandardCharsets.UTF_8));
            Set<String> values = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
            return values;
        } catch (JSONException e) {
            // JSON errors leave as IOException, so callers handle a single failure type.
            throw Errors.toIOException(e);
        }
    }
}
