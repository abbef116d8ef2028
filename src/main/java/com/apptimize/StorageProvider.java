package com.apptimize;

public interface StorageProvider {
  Storage get();
}
