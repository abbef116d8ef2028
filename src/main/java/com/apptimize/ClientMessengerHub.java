/*
 * Serves as the hub side of cross-process calls: clients register a reply Messenger, their
 * requests are replayed on this process's MethodBinding, and their broadcasts are fanned out to
 * every live client. Messages arrive through a handler on a looper thread that the first
 * getMessenger call starts. The pid-keyed client maps, the last broadcast bundle per key, the
 * per-class sets of requesting pids, the activation holder and the stopped flag are all shared
 * across these handlers. Outgoing message codes are 4 for a registration ack, 2 for a broadcast, 5
 * for stop, 3 for an activation reply and 1 for a class notification.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ClientMessengerHub extends MessengerHandler {
  static final String TAG = ClientMessengerHub.class.getSimpleName();

  public ClientMessengerHub(Settings dynamicBus, Context context, EventRecorder dispatcher) {
    this.eventBus = dynamicBus;
    this.context = context;
    this.dispatcher = dispatcher;
    myPid = android.os.Process.myPid();
  }

  @Override
  public Messenger getMessenger() {
    // Only the first call starts the looper thread; later calls return the same Messenger.
    if (localMessenger==null) {
      this.looperThread = LooperThread.startAndAwaitLooper();
      localMessenger = new Messenger(new HubHandler(this, looperThread.getLooper()));
    }
    return localMessenger;
  }

  private final EventRecorder dispatcher;
  private final Context context;
  private final int myPid;
  /**
   * Holds the same pids as the keys of clientMessengers; pruneDeadClients removes a pid from both.
   */
  private Set<Integer> clientPids = new HashSet<Integer>();
  private Map<Integer, Messenger> clientMessengers = new HashMap<Integer, Messenger>();
  private final Settings eventBus;
  /**
   * Keyed by method name followed by proxy class; keeps the newest broadcast bundle for each key
   * so it can be replayed to clients that register later.
   */
  private Map<String, Bundle> lastBundles = new HashMap<String, Bundle>();
  private Messenger localMessenger = null;
  private LooperThread looperThread;
  private boolean stopped = false;
  /**
   * Pids that sent a request for each proxy class since the last notifyClients for that class,
   * which clears the set.
   */
  private Map<String, Set<Integer>> clientsByProxyClass = new HashMap<String, Set<Integer>>();
  /**
   * Zero means no client holds activation; any other value is the arg1 of the holder.
   */
  private int activeId = 0;

  private Set<Integer> clientsFor(String proxyClass) {
    if (!clientsByProxyClass.containsKey(proxyClass)) {
      clientsByProxyClass.put(proxyClass, new HashSet<Integer>());
    }
    return clientsByProxyClass.get(proxyClass);
  }

  /**
   * Only a transaction-too-large exception (API 15 and up) is retried, after a 30 ms pause; any
   * other RemoteException is logged and the message is dropped. There are at most three sends:
   * three failures leave retryCount at 3 and end the loop.
   */
  private void sendSafely(Messenger to, Message msg) {
    boolean retry = false;
    int retryCount = 0;

    // Retry up to 3 times on a transaction exception.
    do {
      retry = false;
      try {
        to.send(msg);
      } catch (RemoteException e) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
            TooLargeTransactionType.transactionTooLargeType.isAssignableFrom(e.getClass())) {
          retry = true;
          try {
            Thread.sleep(30);
          } catch (InterruptedException e1) {
            // Continue with the retry.
          }
        } else {
          AppLogger.logErrorTaggedWithThrowable(TAG, STRINGS[13], e);
        }
      }
      retryCount++;
    } while (retry && retryCount<3);
  }

  public void handleRegister(Message msg) {
    // A repeated register from the same pid replaces that client's Messenger.
    int clientPid = msg.getData().getInt(STRINGS[12]);
    clientPids.add(clientPid);
    clientMessengers.put(clientPid, msg.replyTo);
    Message outMsg = Message.obtain();
    outMsg.what = 4;
    sendSafely(msg.replyTo, outMsg);

    // if we were already stopped when we get the client, we need to shut that down too.
    if (stopped) {
      Message stopMessage = Message.obtain();
      stopMessage.what = 5;
      sendSafely(msg.replyTo, stopMessage);
      return;
    }
    // Replays each stored broadcast as a what 2 message so a new client catches up with the
    // current state.
    for (Map.Entry<String, Bundle> e : lastBundles.entrySet()) {
      Message rebroadcastMsg = Message.obtain();
      rebroadcastMsg.what = 2;
      rebroadcastMsg.setData(e.getValue());
      sendSafely(msg.replyTo, rebroadcastMsg);
    }
  }

  @Override
  public void handleRequest(Message msg) {
    Bundle data = msg.getData();
    String proxyClass = data.getString(STRINGS[5]);
    String method = data.getString(STRINGS[4]);
    long timestamp = data.getLong(STRINGS[3]);
    Object[] args = (Object[]) data.getSerializable(STRINGS[2]);
    MethodBinding invoker = eventBus.getInvoker(proxyClass);
    int pid = data.getInt(STRINGS[6]);
    // The pid is recorded before the invoke so that the size check below counts this requester.
    clientsFor(proxyClass).add(pid);
    if (pid==myPid) {
      // requests from this process are not invoked again
    } else {
      long ts = invoker.invoke(method, args);
      // A mismatch is reported only when this pid is the sole requester of the class and the
      // timestamp after invoke differs; for example, the client sends 7, invoke returns 8 and the
      // set is {client}. Adding myPid raises the size to 2, so later requests in the same round
      // are not reported again, and notifyClients no longer treats that client as the only one.
      if (clientsFor(proxyClass).size() == 1 && timestamp != ts) // if only that client called it
      {
        clientsFor(proxyClass).add(myPid);
        AppLogger.logWarning(TAG,
            String.format(STRINGS[7], method, proxyClass, Arrays.toString(args), timestamp, ts));
        dispatcher.recordEvent(EventType.SYNC_MISMATCH,
            new TimestampMismatchTask(this, proxyClass, method, args, timestamp, ts));
      }
    }
    // Runs for every request, including those from this process.
    invoker.getTarget().onRequestHandled();
  }

  @Override
  public void handleBroadcast(Message msg) {
    // Copies the incoming message, so changing what to 2 leaves the original untouched; dead
    // clients are pruned before the fan-out.
    Message outMsg = Message.obtain(msg);
    outMsg.what = 2;
    pruneDeadClients();
    for (Map.Entry<Integer, Messenger> e : clientMessengers.entrySet()) {
      sendSafely(e.getValue(), outMsg);
    }
    Bundle data = msg.getData();
    String proxyClass = data.getString(STRINGS[9]);
    String method = data.getString(STRINGS[8]);
    // The key has no separator, and a later broadcast with the same key overwrites the stored
    // bundle.
    String key = method + "" + proxyClass;
    lastBundles.put(key, data);
  }

  final void handleActivate(Message msg) {
    Message activationReply = Message.obtain();
    activationReply.what = 3;
    activationReply.arg1 = 0;
    // Grants activation when no one holds it or the holder asks again, and replies with arg1 1 if
    // granted or 0 if refused; for example, while 5 holds it, a request from 7 gets 0 and one from
    // 5 gets 1.
    if ((activeId==msg.arg1)  || (activeId == 0)) {
      activeId = msg.arg1;
      activationReply.arg1 = 1;
    }
    sendSafely(msg.replyTo, activationReply);
  }

  final void handleDeactivate(Message msg) {
    // Only the current holder can release activation; other ids are ignored.
    if (activeId==msg.arg1) {
      activeId = 0;
    }
  }

  final void stop() {
    // A second call sends nothing; clients that register later get their stop message in
    // handleRegister.
    if (!stopped) {
      stopped = true;
      // stop all clients
      Message stopMessage = Message.obtain();
      stopMessage.what = 5;
      for (Map.Entry<Integer, Messenger> e : clientMessengers.entrySet()) {
        sendSafely(e.getValue(), stopMessage);
      }
    }
  }

  private void pruneDeadClients() {
    // remove dead clients.
    ActivityManager am = (ActivityManager) context.getSystemService(STRINGS[0]);
    List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
    // Without a process list the prune only logs a warning and keeps every client.
    if (processes == null) {
      AppLogger.logWarning(TAG, STRINGS[1]);
    } else {
      Set<Integer> pids = new HashSet<Integer>();
      for (ActivityManager.RunningAppProcessInfo appInfo : processes) {
        pids.add(appInfo.pid);
      }
      for (Iterator<Integer> i = clientPids.iterator();
           i.hasNext();) {
        Integer pid = i.next();
        if (!pids.contains(pid)) {
          // Removing through the iterator lets clientPids change during the walk; the matching
          // messenger is dropped as well.
          i.remove();
          clientMessengers.remove(pid);
        }
      }
    }
  }

  private boolean isOnlyClient(int pid, String proxyClass) {
    return (clientsFor(proxyClass).size() == 1 && clientsFor(proxyClass).contains(pid));
  }

  @Override
  public void notifyClients(String proxyClass, long timestamp) {
    pruneDeadClients();
    Bundle data = new Bundle();
    data.putString(STRINGS[11], proxyClass);
    data.putLong(STRINGS[10], timestamp);
    Message msg = Message.obtain();
    msg.what = 1;
    msg.setData(data);
    // skip this process and the client that alone initiated the call
    for (Map.Entry<Integer, Messenger> e : clientMessengers.entrySet()) {
      // Skips this process and any client that alone requested the class, since it has already
      // applied the change.
      if (e.getKey().equals(myPid)
          || isOnlyClient(e.getKey(), proxyClass)) {
        continue;
      } else {
        sendSafely(e.getValue(), msg);
      }
    }
    // Clears the requesters so the next round of requests for this class starts empty.
    clientsFor(proxyClass).clear();
  }

  /**
   * Each entry is built by XORing every char with a key picked by its position mod 5, then
   * interning the result; the inner loop covers the whole array in one pass, so the outer loop
   * stores on its next turn.
   */
  static final String[] STRINGS;
  static {
    String[] strings = new String[14];
    final int mask = 89;
    final String[] each = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    int index = -1;
    for (String s: each) {
      index += 1;
      char[] data = s.toCharArray();
      int count = data.length;
      int offset = 0;
      boolean stop = false;
      while (true) {
        if (stop) {
          strings[index] = new String(data).intern();
          break;
        }
        while (offset < count) {
          int temp;
          final int index2 = offset;
          switch (offset % 5) {
          case 0:
            temp = 6;
            break;
          case 1:
            temp = 18;
            break;
          case 2:
            temp = 12;
            break;
          case 3:
            temp = 62;
            break;
          default:
            temp = mask;
            break;
          }
          data[index2] = (char) (data[index2] ^ temp);
          offset += 1;
        }
        stop = count <= offset;
      }
    }
    STRINGS = strings;
  }
}
