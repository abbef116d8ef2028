/*
 * Static factory that returns a new DefaultCallback on each call.
 */
package com.apptimize;

public class DefaultFactory {
  public static Callback create() {
    return new DefaultCallback();
  }
}
