/*
 * Checks that StatusLine.parse takes the numeric code and reason phrase from an HTTP status line
 * and rejects malformed lines with ProtocolException.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.ProtocolException;
import org.junit.Test;

public class StatusLineTest {

    @Test
    public void parsesHandshakeStatusLine() {
        StatusLine line = StatusLine.parse("HTTP/1.1 101 Switching Protocols");
        assertEquals(101, line.statusCode);
        assertEquals("Switching Protocols", line.reason);
    }

    @Test
    public void refusesMalformedStatusLines() {
        // Each line fails for a different reason: a non-digit inside the code, no space between
        // code and reason, and a code of only two digits.
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1 1x1 Switching Protocols"));
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1 101Switching"));
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1 10"));
    }
}
