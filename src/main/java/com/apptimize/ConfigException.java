/*
 * Unchecked exception that carries only a message.
 */
package com.apptimize;

public class ConfigException extends RuntimeException {
  public ConfigException(String msg) {
    super(msg);
  }
}
