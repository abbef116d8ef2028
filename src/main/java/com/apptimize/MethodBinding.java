/*
 * Runs named methods reflectively on a SyncTarget while holding the target's lock, and forwards
 * outgoing calls to the Settings bus under this binding's name. A per-thread record of the call
 * being invoked lets dispatch and dispatchLocal drop that same call's echo when sync is enabled,
 * so a replayed call is not sent again. invoke returns the target's timestamp after the call, and
 * ClientMessengerHub compares it with the caller's.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Invokes registered methods on a {@link SyncTarget} and forwards calls to the bus.
 */
public class MethodBinding {

  private final SyncTarget target;
  private final Settings bus;
  private final String name;
  private final Map<String, Method> methods;
  /**
   * Set only for the duration of invoke and cleared in finally, so it names the call this thread
   * is running.
   */
  private ThreadLocal<MethodCall> currentCall = new ThreadLocal<MethodCall>();

  /*package*/ MethodBinding(SyncTarget target, Settings bus, String name, Map<String, Method> methods) {
    this.target = target;
    this.bus = bus;
    this.name = name;
    this.methods = Collections.unmodifiableMap(new HashMap<String, Method>(methods));
  }

  public SyncTarget getTarget() {
    return target;
  }

  public Method getMethod(String methodName) {
    return methods.get(methodName);
  }

  public long invoke(String methodName, Object... args) {
    // One reserved method name only reads the timestamp, under the lock, without invoking
    // anything.
    if (STRINGS[3].equals(methodName)) {
      synchronized (target) {
        return this.target.getTimestamp();
      }
    } else {
      Method method = getMethod(methodName);
      currentCall.set(new MethodCall(methodName, args));
      try {
        // The timestamp is read inside the same lock, so it reflects this call and not a
        // concurrent one.
        synchronized (target) {
          method.invoke(this.target, args);
          return target.getTimestamp();
        }
      } catch (IllegalAccessException e) {
        AppLogger.logErrorWithThrowable(TAG, STRINGS[1], e);
      } catch (InvocationTargetException e) {
        AppLogger.logErrorWithThrowable(TAG, STRINGS[2], e);
      } finally {
        // Clearing in finally stops a failed call from suppressing later dispatches on this
        // thread.
        currentCall.set(null);
      }
    }
    // Reached only after a logged reflective failure, so 0 stands for no result.
    return 0;
  }

  /**
   * Dispatch method locally.
   */
  public void dispatchLocal(String methodName, long timestamp, Object... args) {
    if (bus.isSyncEnabled()) {
      MethodCall entry = currentCall.get();
      // Matches by name and by element-wise equal args; for example, while set("a") is invoking, a
      // dispatch of set("a") is dropped but set("b") goes through.
      if (entry!=null && entry.getName().equals(methodName) && Arrays.equals(entry.getArgs(), args)) {
        return;
      }
    }
    bus.dispatchLocal(name, methodName, timestamp, args);
  }

  // flushes the bus, then dispatches locally
  public void flush(long timestamp) {
    bus.flush();
    // The reserved name at index 0 is dispatched locally with no args once the bus is flushed.
    dispatchLocal(STRINGS[0], timestamp);
  }

  /**
   * Dispatch method through the bus.
   */
  public void dispatch(String methodName, long timestamp, Object... args) {
    if (bus.isSyncEnabled()) {
      MethodCall entry = currentCall.get();
      // skip a call that repeats the one this thread is currently invoking
      if (entry!=null && entry.getName().equals(methodName) && Arrays.equals(entry.getArgs(), args)) {
        return;
      }
    }
    bus.dispatch(name, methodName, timestamp, args);
  }

  public void track(long timestamp) {
    bus.track(name, timestamp);
  }

  private static final String TAG;
  private static final String[] STRINGS;
  static {
    String[] strings = new String[4];
    final int mask = 2;
    final String[] each = {"", "", "", ""};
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
            temp = 48;
            break;
          case 1:
            temp = 4;
            break;
          case 2:
            temp = 25;
            break;
          case 3:
            temp = 31;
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
  static {
    TAG = MethodBinding.class.getSimpleName();
  }
}
