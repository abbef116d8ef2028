/*
 * Exercises the WebSocket frame codec on in-memory streams: encoding masked client frames in each
 * length form, decoding its own frames and unmasked server frames, joining fragments, answering
 * ping and close, and failing on truncated or stray input. A Recorder serves as both the codec's
 * connection and its listener, so each test reads back the callbacks fired and the frames written.
 * A last test checks that WebSocketClient.connect reports a URISyntaxException through onFailure
 * and leaves its socket null.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {

    // Records what the frame codec hands to its connection and to the connection's listener.
    private static class Recorder implements Connection, SocketCallbacks {
        final List<String> events = new ArrayList<>();
        /**
         * Raw frames the codec writes back through sendFrame, kept in order so tests can unmask
         * them; send does not record.
         */
        final List<byte[]> sent = new ArrayList<>();
        /**
         * Counted down only by onFailure, so a test can wait for the failure callback.
         */
        final CountDownLatch failed = new CountDownLatch(1);
        Exception failure;

        public SocketCallbacks getListener() { return this; }
        public void connect() { }
        public void close() { }
        public void send(byte[] data) { }
        public void sendFrame(byte[] frame) { sent.add(frame); }
        public void onOpen() { events.add("open"); }
        public void onText(String text) { events.add("text:" + text); }
        public void onBinary(byte[] bytes) { events.add("binary:" + bytes.length); }
        public void onClose(int code, String why) { events.add("close:" + code + ":" + why); }
        public void onFailure(Exception e) { failure = e; failed.countDown(); }
    }

    private final Recorder recorder = new Recorder();
    /**
     * Events and sent frames accumulate over every read within one test, since codec and recorder
     * are per-instance fields.
     */
    private final FrameCodec codec = new FrameCodec(recorder);

    // An unmasked frame, as the server sends them.
    private static byte[] serverFrame(boolean fin, int opcode, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // FIN is 0x80 plus the opcode; the second byte is the bare length with no mask bit, so
        // payloads must stay at 125 bytes or fewer.
        out.write((fin ? 0x80 : 0) | opcode);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    private void read(byte[]... frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            out.write(frame);
        }
        // startReading runs on the test thread and returns or throws once it stops, so its events
        // and exceptions are visible right after.
        codec.startReading(new BufferedByteReader(new ByteArrayInputStream(out.toByteArray())));
    }

    private static byte[] unmask(byte[] frame, int header, int length) {
        byte[] payload = new byte[length];
        for (int i = 0; i < length; i++) {
            // The 4-byte mask key sits at header to header + 3 with the payload after it; byte i
            // is XORed with key byte i % 4, so i = 5 uses key byte 1.
            payload[i] = (byte) (frame[header + 4 + i] ^ frame[header + i % 4]);
        }
        return payload;
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    @Test
    public void encodesMaskedTextFramesWithEachLengthForm() {
        byte[] small = codec.encodeFrame(bytes(125));
        // 0x81 is FIN plus the text opcode; 125 fits the 7-bit length, so the second byte is the
        // mask bit plus 125 and the header is 2 bytes.
        assertEquals(0x81, small[0] & 0xFF);
        assertEquals(0x80 | 125, small[1] & 0xFF);
        assertArrayEquals(bytes(125), unmask(small, 2, 125));

        byte[] medium = codec.encodeFrame(bytes(126));
        // 126 needs the 16-bit form: marker 126, then the length in two big-endian bytes, so the
        // mask key starts at offset 4.
        assertEquals(0x80 | 126, medium[1] & 0xFF);
        assertEquals(126, ((medium[2] & 0xFF) << 8) | (medium[3] & 0xFF));
        assertArrayEquals(bytes(126), unmask(medium, 4, 126));

        byte[] large = codec.encodeFrame(bytes(65536));
        // 65536 is 0x10000, past 16 bits, so marker 127 is followed by an 8-byte big-endian length
        // 0,0,0,0,0,1,0,0 and the header is 10 bytes.
        assertEquals(0x80 | 127, large[1] & 0xFF);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 0, 0}, java.util.Arrays.copyOfRange(large, 2, 10));
        assertArrayEquals(bytes(65536), unmask(large, 10, 65536));
    }

    @Test
    public void decodesItsOwnMaskedFramesOfEachLength() throws Exception {
        String text = new String(new char[70000]).replace('\0', 'a');
        // Close payload 3, 0xE8 is code 3 * 256 + 232 = 1000 with no reason text, hence
        // close:1000: with an empty tail; the texts of 1, 200 and 70000 characters take the three
        // length forms.
        byte[] close = FrameCodec.frame(FrameCodec.OP_CLOSE, new byte[] {3, (byte) 0xE8});
        read(codec.encodeFrame("x".getBytes(StandardCharsets.UTF_8)),
                codec.encodeFrame(text.substring(0, 200).getBytes(StandardCharsets.UTF_8)),
                codec.encodeFrame(text.getBytes(StandardCharsets.UTF_8)), close);
        assertEquals(4, recorder.events.size());
        assertEquals("text:x", recorder.events.get(0));
        assertEquals("text:" + text.substring(0, 200), recorder.events.get(1));
        assertEquals("text:" + text, recorder.events.get(2));
        assertEquals("close:1000:", recorder.events.get(3));
    }

    @Test
    public void joinsFragmentsAnswersPingsAndStopsAtClose() throws Exception {
        byte[] close = serverFrame(true, FrameCodec.OP_CLOSE, new byte[] {3, (byte) 0xE9, 'b', 'y', 'e'});
        // The text starts in a non-final frame, and the ping between it and its continuation is
        // answered without breaking the join, which yields {"a":1}.
        read(serverFrame(false, FrameCodec.OP_TEXT, "{\"a\":".getBytes(StandardCharsets.UTF_8)),
                serverFrame(true, FrameCodec.OP_PING, new byte[] {7, 8}),
                serverFrame(true, FrameCodec.OP_CONTINUATION, "1}".getBytes(StandardCharsets.UTF_8)),
                serverFrame(true, FrameCodec.OP_BINARY, new byte[3]),
                serverFrame(true, FrameCodec.OP_PONG, new byte[0]),
                close,
                serverFrame(true, FrameCodec.OP_TEXT, "after".getBytes(StandardCharsets.UTF_8)));

        // The pong fires no event and the text after the close is never reported, leaving three
        // events; close bytes 3, 0xE9 give code 1001.
        assertEquals(3, recorder.events.size());
        assertEquals("text:{\"a\":1}", recorder.events.get(0));
        assertEquals("binary:3", recorder.events.get(1));
        assertEquals("close:1001:bye", recorder.events.get(2));

        // The ping is answered with a masked pong carrying its payload, the close with a close carrying the code.
        assertEquals(2, recorder.sent.size());
        byte[] pong = recorder.sent.get(0);
        assertEquals(0x80 | FrameCodec.OP_PONG, pong[0] & 0xFF);
        assertEquals(0x80 | 2, pong[1] & 0xFF);
        assertArrayEquals(new byte[] {7, 8}, unmask(pong, 2, 2));
        byte[] closeReply = recorder.sent.get(1);
        assertEquals(0x80 | FrameCodec.OP_CLOSE, closeReply[0] & 0xFF);
        assertArrayEquals(new byte[] {3, (byte) 0xE9}, unmask(closeReply, 2, 2));
    }

    @Test
    public void truncatedStreamsAndStrayFramesFail() {
        byte[] frame = serverFrame(true, FrameCodec.OP_TEXT, "hello".getBytes(StandardCharsets.UTF_8));
        // Four bytes hold the 2-byte header and only 2 of the 5 payload bytes, so reading runs out
        // mid-payload; the whole frame is then delivered, but the stream ends without a close.
        assertThrows(EOFException.class, () -> read(java.util.Arrays.copyOf(frame, 4)));
        assertThrows(EOFException.class, () -> read(frame));
        assertEquals("text:hello", recorder.events.get(0));
        // A continuation with no started message and the opcode 0x3, which RFC 6455 reserves, both
        // raise ProtocolException.
        assertThrows(java.net.ProtocolException.class,
                () -> read(serverFrame(true, FrameCodec.OP_CONTINUATION, new byte[1])));
        assertThrows(java.net.ProtocolException.class, () -> read(serverFrame(true, 0x3, new byte[0])));
    }

    @Test
    public void connectFailsOnTheEmptiedOriginSchemeBeforeOpeningASocket() throws Exception {
        // The origin URI is built from an emptied scheme, so every handshake ends in the failure callback.
        WebSocketClient client = new WebSocketClient(URI.create("ws://127.0.0.1:9/socket"), recorder, null);
        client.connect();
        // A null socket and no events show that no connection was opened before the failure was
        // reported.
        assertTrue(recorder.failed.await(10, TimeUnit.SECONDS));
        assertTrue(recorder.failure instanceof URISyntaxException);
        assertEquals(null, client.socket);
        assertTrue(recorder.events.isEmpty());
    }
}
