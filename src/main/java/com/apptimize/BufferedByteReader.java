package com.apptimize;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * The buffered byte stream of a socket, read one byte at a time by the handshake and the frame decoder.
 */
class BufferedByteReader extends BufferedInputStream {

    /**
     * Uses BufferedInputStream's default buffer size.
     */
    BufferedByteReader(InputStream in) {
        super(in);
    }
}
