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

public class e {
    static final String h;
    public static int f;
    final String g;
    private final ap e;
    final Random b;
    final ll c;
    private final sy d;
    private final dy a;
    private static final String[] i;

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[24];
        for (int slot = 0; slot < strings.length; slot++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int index = 0;
            // Strings of at most one character are xored once before the bounds check.
            boolean xorFirst = length <= 1;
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
        h = e.class.getSimpleName();
    }

    public e(ll settings, Random random, ap deviceInfo, String appKey, dy storage, sy networkState) {
        this.c = settings;
        this.b = random;
        this.e = deviceInfo;
        this.g = appKey;
        this.a = storage;
        this.d = networkState;
    }

    private JSONObject a(InputStream is) {
        try {
            return new JSONObject(new String(mr.a(is), i[13]));
        } catch (JSONException e) {
            pp.k(h, i[14], e);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void a(HttpURLConnection connection, String etag) {
        String userAgent = i[21] + this.e.a + i[20] + ta.b();
        connection.setRequestProperty(i[18], userAgent);
        connection.setRequestProperty(i[23], this.g);
        connection.setRequestProperty(i[22], i[17]);
        connection.setRequestProperty(i[16], i[15]);
        if (etag != null) {
            connection.setRequestProperty(i[19], etag);
        }
    }

    private synchronized <T> void a(nn<T> request, ji<T> listener) {
        // A zero flag ends the request once a 304 or 200 response has been handled.
        int flag = f;
        if (this.d.f()) {
            listener.c();
            return;
        }
        pp.n(h, i[10] + request.b + i[7] + request.a);
        HttpURLConnection connection = null;
        try {
            try {
                URL url = new URL(request.a);
                connection = a(url);
                a(connection, request.c);
                connection.setRequestMethod(i[0]);
                if (request.d != null) {
                    connection.setDoOutput(true);
                    connection.setRequestMethod(i[6]);
                    connection.setRequestProperty(i[9], i[11]);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    byte[] data = mr.b(request.d);
                    if (data.length == 0) {
                        this.a.b().a(py.l);
                    }
                    os.write(data);
                    os.flush();
                    os.close();
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == 304) {
                    pp.k(h, i[2] + request.b);
                    listener.b();
                    if (flag == 0) {
                        return;
                    }
                }
                if (responseCode == 200) {
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    listener.a(request.a(in), connection);
                    if (flag == 0) {
                        return;
                    }
                }
                pp.q(h, i[5] + request.b + i[3] + responseCode);
                listener.a();
            } catch (MalformedURLException e) {
                pp.j(h, i[1] + request.b + i[8], e);
                listener.a();
            } catch (IOException e) {
                pp.j(h, i[12] + request.b + i[4], e);
                listener.a();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public HttpURLConnection a(URL url) {
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public synchronized HttpURLConnection a(String url, String etag) {
        AtomicReference<HttpURLConnection> result = new AtomicReference<>();
        a(new ny(this, url, etag), new oo(this, result));
        return result.get();
    }

    public synchronized void a(String userId, ji<Set<String>> callback) {
        a(new nv(this, userId), callback);
    }

    public synchronized void b(String userId, String checksum, ji<JSONObject> callback) {
        a(new n3(this, userId, checksum), callback);
    }

    public synchronized void a(String url, String etag, ji<JSONObject> callback) {
        a(new ne(this, url, etag), callback);
    }

    static JSONObject access$500(e client, InputStream stream) {
        return client.a(stream);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
