/*
 * Single-method interface that supplies an EventStore.
 */
package com.apptimize;

public interface StorageProvider {
  EventStore get();
}
