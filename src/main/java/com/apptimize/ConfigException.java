package com.apptimize;

public class ConfigException extends Exception {
  public ConfigException(String msg) {
    super(msg);
  }
}
