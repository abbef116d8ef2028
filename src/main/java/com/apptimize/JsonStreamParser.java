/*
 * Fetches settings JSON on behalf of an HttpRequester. The constructor builds the request URL,
 * etag and title from the requester, and parse hands the response stream to the requester's
 * settings parser. A ConfigException from that parser is rethrown as an IOException, so parse
 * reports failures only as IOException.
 */
package com.apptimize;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class JsonStreamParser extends StreamReader<JSONObject> {
    private static final String[] strings;

    static {
        strings = new String[] {decode(""), decode("")};
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        // Character i is XORed with the mask picked by i % 5, so characters 0 and 5 share a mask;
        // interning makes equal results one shared instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public JSONObject parse(InputStream inputStream) throws IOException {
        JSONObject settingsJson = null;

        try {
            settingsJson = this.requester.settings.parse(inputStream);
        } catch (ConfigException e2) {
            // On API level 8 (FROYO) and below, the exception is created without a cause, because
            // IOException's constructor that takes a cause only exists from API level 9.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                throw new IOException();
            }
            throw Errors.toIOException(e2);
        }
        return settingsJson;
    }

    final HttpRequester requester;

    public JsonStreamParser(HttpRequester requester, String baseUrl, String etag) {
        super(requester);
        int count = HttpRequester.requestCount;
        this.requester = requester;
        // Casting to long before Math.abs keeps the suffix non-negative: a random int of
        // -2147483648 becomes 2147483648 instead of staying negative.
        this.url = baseUrl + requester.appKey + strings[1] + Math.abs((long) requester.random.nextInt());
        this.etag = etag;
        this.title = strings[0];
        if (SdkTask.count != 0) {
            count++;
            HttpRequester.requestCount = count;
        }
    }

}
