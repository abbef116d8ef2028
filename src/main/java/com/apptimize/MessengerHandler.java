/*
 * Contract for a hub that provides a Messenger, handles requests and broadcasts, and notifies
 * clients of a class's timestamp.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessengerHandler {
  abstract Messenger getMessenger();

  abstract void notifyClients(String proxyClass, long timestamp);

  abstract void handleRequest(Message msg);

  abstract void handleBroadcast(Message msg);
}
