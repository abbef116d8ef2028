package com.apptimize;

import java.io.IOException;

/**
 * Wraps a failure as an {@link IOException} with it as the cause, for code whose callers handle only I/O errors.
 */
class Errors {

    static IOException toIOException(Throwable cause) {
        // The message is the cause's toString(), and the cause stays reachable through getCause.
        return new IOException(cause);
    }
}
