/*
 * Sends the SDK's HTTP requests and reports each outcome to a callback. The post, fetch,
 * fetchMetadata and fetchConfig methods each wrap a request object around this requester and pass
 * it to send. send checks connectivity, opens a connection, sets the shared headers, writes a
 * gzip-compressed body when one is present and routes the response code to the callback. Every
 * method that sends is synchronized on the instance, so one requester runs one request at a time.
 * parseResponse gives other classes in the package access to the private JSON parsing.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {
    static final String TAG;
    /**
     * Read at the start of each send as the flag that decides whether handling a 200 or 304
     * response ends the request.
     */
    public static int requestCount;
    final String appKey;
    private final DeviceInfo deviceInfo;
    final Random random;
    final ConfigParser settings;
    private final NetworkState networkState;
    private final SdkContext sdkContext;
    /**
     * String table filled by the static initializer; parseJson, setHeaders and send read it at
     * fixed positions for charset, header, method and log text.
     */
    private static final String[] i;

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[24];
        // Each of the 24 slots runs through the same xor loop with the five-key cycle and is
        // interned before being stored.
        for (int slot = 0; slot < strings.length; slot++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int index = 0;
            // A one-character string is xored once before the bounds check.
            boolean xorFirst = length == 1;
            while (xorFirst || index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 95;
                        break;
                    default:
                        key = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                xorFirst = false;
            }
            strings[slot] = new String(chars).intern();
        }
        i = strings;
        // Log tag used by every log call in this class.
        TAG = HttpRequester.class.getSimpleName();
    }

    public HttpRequester(ConfigParser settings, Random random, DeviceInfo deviceInfo, String appKey, SdkContext sdkContext, NetworkState networkState) {
        this.settings = settings;
        this.random = random;
        this.deviceInfo = deviceInfo;
        this.appKey = appKey;
        this.sdkContext = sdkContext;
        this.networkState = networkState;
    }

    /**
     * Reads the whole stream and builds a JSON object from it, using the charset name in the
     * table. Malformed JSON is logged and yields null, while any other throwable is rethrown
     * unchanged through sneakyThrow.
     */
    private JSONObject parseJson(InputStream is) {
        try {
            return new JSONObject(new String(CryptoUtils.readAllBytes(is), i[13]));
        } catch (JSONException e) {
            AppLogger.logErrorWithThrowable(TAG, i[14], e);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets the same request properties on every connection: a user agent built from table pieces,
     * the device model and the SDK version, the app key, and two fixed header values. A header
     * carrying etag is added only when it is non-null.
     */
    private void setHeaders(HttpURLConnection connection, String etag) {
        String userAgent = i[21] + this.deviceInfo.model + i[20] + UserStore.getSdkVersion();
        connection.setRequestProperty(i[18], userAgent);
        connection.setRequestProperty(i[23], this.appKey);
        connection.setRequestProperty(i[22], i[17]);
        connection.setRequestProperty(i[16], i[15]);
        if (etag != null) {
            connection.setRequestProperty(i[19], etag);
        }
    }

    private synchronized <T> void send(StreamReader<T> request, ResponseCallback<T> listener) {
        // A zero flag ends the request once a 304 or 200 response has been handled.
        int flag = requestCount;
        // The offline check comes before any connection is opened, so the callback gets onOffline
        // and none of the other callbacks.
        if (this.networkState.isOffline()) {
            listener.onOffline();
            return;
        }
        AppLogger.logDebug(TAG, i[10] + request.title + i[7] + request.url);
        // Declared outside the try so that finally can disconnect it on every path, including a
        // thrown exception.
        HttpURLConnection connection = null;
        try {
            try {
                URL url = new URL(request.url);
                connection = openConnection(url);
                setHeaders(connection, request.etag);
                // The method from the table is set first and is replaced only when a body is
                // present.
                connection.setRequestMethod(i[0]);
                if (request.body != null) {
                    // setDoOutput, the method and the extra property must all be set before
                    // getOutputStream, because a connection's request setup cannot change once
                    // writing has started.
                    connection.setDoOutput(true);
                    connection.setRequestMethod(i[6]);
                    connection.setRequestProperty(i[9], i[11]);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    byte[] data = CryptoUtils.gzipCompress(request.body);
                    // An empty compressed result is recorded as an error event, but it is still
                    // written and the request goes ahead.
                    if (data.length == 0) {
                        this.sdkContext.getEventReporter().record(EventType.ERROR);
                    }
                    os.write(data);
                    os.flush();
                    os.close();
                }
                // getResponseCode finishes sending the request if needed and blocks until the
                // status line arrives.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    AppLogger.logDebug(TAG, i[2] + request.title);
                    listener.onNotModified();
                    if (flag == 0) {
                        return;
                    }
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    // request.parse consumes the response body. The connection passed to onSuccess
                    // is still open at that point and is disconnected by finally only after
                    // onSuccess returns.
                    listener.onSuccess(request.parse(in), connection);
                    if (flag == 0) {
                        return;
                    }
                }
                // Reached when neither branch above returned; the status code is logged and the
                // callback gets onFailure.
                AppLogger.logWarning(TAG, i[5] + request.title + i[3] + responseCode);
                listener.onFailure();
            } catch (MalformedURLException e) {
                AppLogger.logWarningWithThrowable(TAG, i[1] + request.title + i[8], e);
                listener.onFailure();
            } catch (IOException e) {
                AppLogger.logWarningWithThrowable(TAG, i[12] + request.title + i[4], e);
                listener.onFailure();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Casts the URL's connection to HttpURLConnection; any checked exception from opening it is
     * rethrown unchanged, without being wrapped.
     */
    public HttpURLConnection openConnection(URL url) {
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * After send returns, it returns the connection that UploadCallback left in the holder, or
     * null if nothing was stored. Calling the synchronized send from here is allowed because Java
     * monitors are reentrant.
     */
    public synchronized HttpURLConnection post(String url, String body) {
        AtomicReference<HttpURLConnection> result = new AtomicReference<>();
        send(new UploadRequest(this, url, body), new UploadCallback(this, result));
        return result.get();
    }

    /**
     * Sends a StringSetRequest and passes the string-set result to the caller's callback.
     */
    public synchronized void fetch(String url, ResponseCallback<Set<String>> callback) {
        send(new StringSetRequest(this, url), callback);
    }

    public synchronized void fetchMetadata(String url, String body, ResponseCallback<JSONObject> callback) {
        send(new SubmitRequest(this, url, body), callback);
    }

    /**
     * Builds the request with the caller's etag, which send passes to setHeaders as request.etag.
     */
    public synchronized void fetchConfig(String url, String etag, ResponseCallback<JSONObject> callback) {
        send(new JsonStreamParser(this, url, etag), callback);
    }

    /**
     * Static access point through which package classes reach the private parseJson of a given
     * requester.
     */
    static JSONObject parseResponse(HttpRequester client, InputStream stream) {
        return client.parseJson(stream);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is. The
        // declared return type lets callers write throw sneakyThrow(t) to satisfy the compiler.
        throw (T) thrown;
    }
}
