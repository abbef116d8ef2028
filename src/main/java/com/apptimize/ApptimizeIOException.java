/*
 * Checked I/O exception that carries only a message and no cause.
 */
package com.apptimize;

import java.io.IOException;

public class ApptimizeIOException extends IOException {
  public ApptimizeIOException(String message) {
    super(message);
  }
}
