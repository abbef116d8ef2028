/*
 * Passes participation and event callbacks unchanged to the SyncManager it was built with, without
 * filtering.
 */
package com.apptimize;

import java.util.Map;

class SyncManagerForwarder implements SyncEventListener {

  final SyncManager syncManager;

  SyncManagerForwarder(SyncManager syncManager) {
    this.syncManager = syncManager;
  }

  @Override
  public void onParticipation(long variantId) {
    syncManager.sendParticipation(variantId);
  }

  @Override
  public void onEvent(String eventName, EventAttributes attributes, Map<String, Object> eventMetadata) {
    syncManager.sendEvent(eventName, attributes, eventMetadata);
  }

}
