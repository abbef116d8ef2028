/*
 * Client side of a WebSocket connection. The constructor starts a dedicated HandlerThread, and its
 * Handler runs SendTask and DisconnectTask one at a time in post order. connect submits a
 * ConnectTask to the shared background executor unless one is still running. doHandshake opens a
 * plain or TLS socket, checks the host name for TLS, writes an HTTP upgrade request, and requires
 * status 101. It then skips the response headers, calls listener.onOpen and passes the reader to
 * FrameCodec. The socket field is written during the handshake and read by close and the handler
 * tasks.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WebSocketClient implements Connection {
    static final String TAG = WebSocketClient.class.getSimpleName();
    /**
     * Every string constant the class uses is looked up by a fixed index into this array, so
     * inserting or reordering entries changes every lookup that follows.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    private final HandlerThread handlerThread;
    private final Handler handler;
    final Object lock = new Object();
    private final URI uri;
    protected SocketCallbacks listener;
    private final List<Pair<String, String>> headers;
    Socket socket;
    private final FrameCodec frameCodec;
    private Future<?> connectTask;
    private static TrustManager[] trustManagers;

    public WebSocketClient(URI uri, SocketCallbacks listener, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;

        frameCodec = new FrameCodec(this);

        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that has not been started.
        handlerThread = new HandlerThread(STRINGS[0]);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public SocketCallbacks getListener() {
        return listener;
    }

    @Override
    public void connect() {
        // Only one connection attempt runs at a time; a null or finished task allows a new one to
        // be submitted.
        if (connectTask != null && !connectTask.isDone()) {
            return;
        }

        connectTask = ThreadPool.backgroundExecutor.submit(new ConnectTask(this));
    }

    @Override
    public void close() {
        // Nothing is posted before a socket exists. Because the disconnect goes through the same
        // handler, it runs after any sends that were already queued.
        if (socket != null) {
            handler.post(new DisconnectTask(this));
        }
    }

    protected void doHandshake() {
        try {
            boolean useSSL = false;

            if (uri.getScheme().equals(STRINGS[10]) || uri.getScheme().equals(STRINGS[11])) {
                useSSL = true;
            }

            // An explicit port always wins; otherwise the default is 443 with TLS and 80 without.
            int port = (uri.getPort() != -1) ? uri.getPort() : (useSSL ? 443 : 80);

            String path = TextUtils.isEmpty(uri.getPath()) ? "" : uri.getPath();
            if (!TextUtils.isEmpty(uri.getQuery())) {
                path += "" + uri.getQuery();
            }

            String originScheme = useSSL ? STRINGS[16] : STRINGS[12];

            URI origin = new URI(originScheme, STRINGS[3] + uri.getHost(), null);

            // With TLS, the connection uses a factory from a freshly initialised SSLContext;
            // otherwise it uses the platform's default plain socket factory.
            SocketFactory factory = useSSL ? createSslSocketFactory() : SocketFactory.getDefault();

            socket = factory.createSocket(uri.getHost(), port);

            if (useSSL) {
                // SSLSocket does not check host names itself, so the session's peer is verified
                // against the URI host here and a mismatch aborts with an SSLHandshakeException.
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                SSLSession session = ((SSLSocket) socket).getSession();
                if (!hostnameVerifier.verify(uri.getHost(), session)) {
                    throw new SSLHandshakeException(STRINGS[1] + uri.getHost() +
                            STRINGS[20] + session.getPeerPrincipal());
                }
            }

            // The request lines are buffered in the PrintWriter and sent to the socket together by
            // the single flush below.
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            out.print(STRINGS[7] + path + STRINGS[5]);
            out.print(STRINGS[8]);
            out.print(STRINGS[13]);
            out.print(STRINGS[21] + uri.getHost() + STRINGS[9]);
            out.print(STRINGS[19] + origin.toString() + STRINGS[2]);
            out.print(STRINGS[6] + generateKey() + STRINGS[14]);
            out.print(STRINGS[4]);
            // Extra headers are optional; each pair is written through the format at index 18 with
            // its name and value.
            if (headers != null) {
                for (Pair<String, String> pair : headers) {
                    out.print(String.format(STRINGS[18], pair.first, pair.second));
                }
            }
            out.print(STRINGS[15]);
            out.flush();

            BufferedByteReader reader = new BufferedByteReader(socket.getInputStream());

            StatusLine statusLine = StatusLine.parse(readLine(reader));
            if (statusLine == null) {
                throw new IOException(STRINGS[17]);
            }
            // Any status other than 101 Switching Protocols fails with the code and reason in the
            // message.
            if (statusLine.statusCode != 101) {
                throw new IOException(statusLine.statusCode + " " + statusLine.reason);
            }

            // Skip the remaining response header lines up to the blank line.
            while (!TextUtils.isEmpty(readLine(reader))) {
            }

            // The header-skipping loop above also stops at end of stream, because
            // TextUtils.isEmpty treats null as empty. onOpen fires before frame reading starts, so
            // listener setup happens before any frame is processed.
            listener.onOpen();

            frameCodec.startReading(reader);
        } catch (Throwable e) {
            // Every failure, checked or not, leaves this method as-is and without being wrapped,
            // so callers see the original exception type.
            throw sneakyThrow(e);
        }
    }

    private SSLSocketFactory createSslSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance(STRINGS[22]);
        // A null trustManagers array makes SSLContext.init fall back to the platform's installed
        // default trust managers.
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    private String generateKey() {
        // Builds a 16-byte nonce. Each value from 0 to 255 is cast to a signed byte, so 200
        // becomes -56, before the array is encoded and trimmed.
        byte[] nonce = new byte[16];
        for (int i = 0; i < 16; i++) {
            nonce[i] = (byte) (Math.random() * 256);
        }
        return Utf8Encoder.encode(nonce).trim();
    }

    @Override
    public void send(byte[] data) {
        // Data is framed on the caller's thread, but the write itself is queued on the handler
        // thread, so send returns before anything reaches the socket.
        sendFrame(frameCodec.encodeFrame(data));
    }

    @Override
    public void sendFrame(byte[] data) {
        handler.post(new SendTask(this, data));
    }

    /**
     * Reads one byte at a time up to '\n', drops every '\r', and maps each byte straight to a
     * char. For example, "HTTP\r\n" gives "HTTP" and "\r\n" gives "". It returns null if the
     * stream ends before a '\n' is read.
     */
    private String readLine(BufferedByteReader reader) throws IOException {
        int next;

        next = reader.read();

        if (next == -1) {
            return null;
        }

        StringBuilder line = new StringBuilder();

        while (next != '\n') {
            if (next != '\r') {
                line.append((char) next);
            }
            next = reader.read();
            if (next == -1) {
                return null;
            }
        }

        return line.toString();
    }

    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5; for example, index
        // 6 uses 6 % 5 = 1 and mask 80. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    // Lets checked exceptions pass through unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Declaring a RuntimeException return lets callers write throw sneakyThrow(e), so the
        // compiler treats that path as ending there.
        throw (T) throwable;
    }
}
