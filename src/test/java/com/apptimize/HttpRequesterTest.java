/*
 * Tests HttpRequester under Robolectric, sending every request to a local port-9 address with a
 * Random seeded 7 and using an Outcomes recorder to see which of the four callbacks fired. The
 * parse methods of the request kinds are fed in-memory UTF-8 bodies, to check how object, list and
 * submit responses become results or exceptions. Offline behaviour is produced by shadowing the
 * application's ConnectivityManager, which the requester's NetworkState was built from.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /**
     * The same application context backs NetworkState, so clearing the shadowed active network in
     * offlineDeviceSendsNothing changes what this requester sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    // As setup creates it.
    private final HttpRequester requester = new HttpRequester(new ConfigParser(), new Random(7), new DeviceInfo("Model"),
            "app-key", new SdkContext(), new NetworkState(context));

    // Records which outcome a request reported.
    private static class Outcomes<T> implements ResponseCallback<T> {
        /**
         * Callbacks are appended in call order, so comparing with a one-element list proves that
         * exactly one outcome fired and that it was the expected one.
         */
        final List<String> calls = new ArrayList<>();

        public void onSuccess(T result, HttpURLConnection connection) { calls.add("success"); }
        public void onFailure() { calls.add("failure"); }
        public void onNotModified() { calls.add("not modified"); }
        public void onOffline() { calls.add("offline"); }
    }

    /**
     * Bodies are UTF-8 bytes, so parse methods get a stream as a connection would supply it.
     */
    private static InputStream body(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void metadataRequestIsRefusedByTheEmptiedMethodNameAndFails() {
        // The request URL is base + app key + (emptied suffix) + a random number, and it is well formed; the
        // emptied method name makes setRequestMethod throw before anything is sent, so the failure branch runs.
        JsonStreamParser request = new JsonStreamParser(requester, "http://127.0.0.1:9/", "etag-1");
        // A fresh Random(7) yields the same first nextInt as the requester's, so the constructor
        // must make the requester's first draw; widening to long before Math.abs keeps the suffix
        // positive even for Integer.MIN_VALUE, giving 2147483648 rather than a negative int.
        assertEquals("http://127.0.0.1:9/app-key" + Math.abs((long) new Random(7).nextInt()), request.url);
        assertEquals("etag-1", request.etag);

        Outcomes<JSONObject> outcomes = new Outcomes<>();
        // A null etag is accepted; the single "failure" shows that no success, not-modified or
        // offline callback ran as well.
        requester.fetchConfig("http://127.0.0.1:9/", null, outcomes);
        assertEquals(Arrays.asList("failure"), outcomes.calls);
    }

    @Test
    public void everyKindOfRequestTakesTheFailureBranch() {
        Outcomes<Set<String>> list = new Outcomes<>();
        requester.fetch("http://127.0.0.1:9/list", list);
        Outcomes<JSONObject> submit = new Outcomes<>();
        requester.fetchMetadata("http://127.0.0.1:9/submit", "guid", submit);
        Outcomes<JSONObject> malformed = new Outcomes<>();
        // An empty URL cannot even form a request, yet it still reports through onFailure instead
        // of throwing.
        requester.fetchConfig("", null, malformed);

        assertEquals(Arrays.asList("failure"), list.calls);
        assertEquals(Arrays.asList("failure"), submit.calls);
        assertEquals(Arrays.asList("failure"), malformed.calls);
        // An upload hands back its connection only after a 200.
        assertNull(requester.post("http://127.0.0.1:9/upload", "{}"));
    }

    @Test
    public void offlineDeviceSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkState report offline, so onOffline fires in place of
        // any network attempt.
        shadowOf(manager).setActiveNetworkInfo(null);
        Outcomes<JSONObject> outcomes = new Outcomes<>();
        requester.fetchConfig("http://127.0.0.1:9/", null, outcomes);
        assertEquals(Arrays.asList("offline"), outcomes.calls);
    }

    @Test
    public void metadataBodyMustBeAJsonObject() throws Exception {
        JsonStreamParser request = new JsonStreamParser(requester, "http://127.0.0.1:9/", null);
        // A top-level object parses to a JSONObject; the value types do not matter, and the result
        // here has 2 keys.
        assertEquals(2, request.parse(body("{\"a\":1,\"b\":[]}")).length());

        // A top-level array is refused: parse wraps the ConfigException as the cause of an
        // IOException, while ConfigParser alone throws ConfigException, even for an empty body.
        IOException e = assertThrows(IOException.class, () -> request.parse(body("[1, 2]")));
        assertTrue(e.getCause() instanceof ConfigException);
        assertThrows(ConfigException.class, () -> new ConfigParser().parse(body("")));
    }

    @Test
    public void listBodyBecomesASetOfStrings() throws Exception {
        StringSetRequest request = new StringSetRequest(requester, "http://127.0.0.1:9/list");
        // Elements go into a set, so the duplicate "a" collapses and the number 12 is kept as the
        // string "12", leaving three entries.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "12")), request.parse(body("[\"a\", \"b\", \"a\", 12]")));
        // An object where a list is expected makes parse throw IOException.
        assertThrows(IOException.class, () -> request.parse(body("{\"a\":1}")));
    }

    @Test
    public void submitResponseIsReadWithTheEmptiedCharsetName() {
        // The charset name of the response is emptied, so reading the body fails as an I/O error.
        SubmitRequest request = new SubmitRequest(requester, "http://127.0.0.1:9/submit", "guid");
        assertThrows(UnsupportedEncodingException.class, () -> request.parse(body("{}")));
    }
}
