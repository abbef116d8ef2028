package com.apptimize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the metadata document of a response body; a body that is not a JSON object is a {@link ConfigException}.
 */
class ConfigParser {

    JSONObject parse(InputStream inputStream) throws ConfigException {
        try {
            // Decoded as UTF-8 whatever charset the response declares; a body holding a JSON array
            // also fails.
            return new JSONObject(new String(CryptoUtils.readAllBytes(inputStream), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new ConfigException(e.getMessage());
        }
    }
}
