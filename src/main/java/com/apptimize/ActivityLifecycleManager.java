/*
 * Installs hooks on Activity lifecycle methods through DeviceQuirks and relays lifecycle events to
 * registered ActivityLifecycleListeners. The constructor installs four hooks on Activity itself
 * and creates the ConfigLoader bridge only when DeviceQuirks.isActive() is true. Otherwise it logs
 * a warning and leaves the bridge null. onActivity adds two more hooks for each activity it
 * receives, and every hook object is built with this manager. The package-private dispatch methods
 * share one pattern: walk a snapshot of the listener list in registration order and call one
 * callback per listener.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleManager implements ActivityCallbacks {
    /**
     * Read once at the start of each dispatch method. Any non-zero value makes that dispatch
     * return after the first listener, and a change made during a dispatch only affects the next
     * one.
     */
    public static int interruptFlag;
    /**
     * Set in the static initializer to the class's simple name and used as the tag for every log
     * call in this class.
     */
    static final String logTag;
    /**
     * Filled in the static initializer. Entries 0 to 3, 6 and 7 are lookup names passed to
     * ClassNames.findMethod, entries 4 and 5 are logged when a lookup throws, and entry 8 is the
     * format of the warning logged when DeviceQuirks is inactive.
     */
    private static final String[] hookMethodNames;
    /**
     * Stays null when DeviceQuirks.isActive() was false at construction, which is why
     * addObjectListener checks it before delegating.
     */
    private ConfigLoader bridge;
    /**
     * A CopyOnWriteArrayList, so listeners may be added while a dispatch is iterating. The running
     * dispatch keeps its snapshot, and a listener added mid-dispatch first hears the next event.
     */
    private List<ActivityLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    // Decodes the obfuscated string constants.
    static {
        // Fills the nine slots one per pass of the labelled loop. step starts at -1, so the
        // default case writes slot 0, cases 0 to 6 write slots 1 to 7, and case 7 writes slot 8
        // and publishes the array.
        String[] decoded = new String[9];
        String[] target = decoded;
        int slot = 0;
        String source = "";
        int step = -1;
        next:
        while (true) {
            int current = step;
            char[] chars = source.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Both starting states end with each character transformed once. State 0 XORs the
            // character at position and advances by one, and state 1 emits the string once
            // position reaches the length.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] out = buffer;
                    int index = position;
                    while (true) {
                        char c = out[index];
                        int key;
                        // The key depends only on position modulo 5, so the same five keys repeat
                        // along the string.
                        switch (position % 5) {
                            case 0:
                                key = 77;
                                break;
                            case 1:
                                key = 33;
                                break;
                            case 2:
                                key = 61;
                                break;
                            case 3:
                                key = 117;
                                break;
                            default:
                                key = 77;
                                break;
                        }
                        out[index] = (char) (c ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        out = buffer;
                        index = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    // current holds the step of this pass. Each case stores the value in the
                    // current slot and prepares the next slot and step, except case 7, which ends
                    // the loop.
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            source = "";
                            step = 1;
                            continue next;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            source = "";
                            step = 2;
                            continue next;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            source = "";
                            step = 3;
                            continue next;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            source = "";
                            step = 4;
                            continue next;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            source = "";
                            step = 5;
                            continue next;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            source = "";
                            step = 6;
                            continue next;
                        case 6:
                            target[slot] = value;
                            target = decoded;
                            slot = 8;
                            source = "";
                            step = 7;
                            continue next;
                        case 7:
                            target[slot] = value;
                            hookMethodNames = decoded;
                            logTag = ActivityLifecycleManager.class.getSimpleName();
                            break next;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            source = "";
                            step = 0;
                            continue next;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * The ClassLoader is used only to build the bridge, so it is ignored when DeviceQuirks is
     * inactive.
     */
    public ActivityLifecycleManager(ClassLoader loader) {
        if (DeviceQuirks.isActive()) {
            hookActivityMethods();
            this.bridge = new ConfigLoader(loader);
        } else {
            AppLogger.logWarning(logTag, String.format(hookMethodNames[8]));
        }
    }

    /**
     * All four lookups share one try block. If one throws, hooks registered before it stay
     * installed and those after it are skipped. The order is the hooks paired with
     * ActivityStartHook, ActivityPauseHook, ActivityStopHook, then ActivityDestroyHook.
     */
    private void hookActivityMethods() {
        try {
            DeviceQuirks.addListenerIfAbsent(ClassNames.findMethod(Activity.class, hookMethodNames[1], new Class[0]), new ActivityStartHook(this));
            DeviceQuirks.addListenerIfAbsent(ClassNames.findMethod(Activity.class, hookMethodNames[2], new Class[0]), new ActivityPauseHook(this));
            DeviceQuirks.addListenerIfAbsent(ClassNames.findMethod(Activity.class, hookMethodNames[3], new Class[0]), new ActivityStopHook(this));
            DeviceQuirks.addListenerIfAbsent(ClassNames.findMethod(Activity.class, hookMethodNames[0], new Class[0]), new ActivityDestroyHook(this));
        } catch (NoSuchMethodException exception) {
            AppLogger.logErrorWithThrowable(logTag, hookMethodNames[4], exception);
        }
    }

    /**
     * Runs for each activity passed in. The first lookup searches activity.getClass() rather than
     * Activity, and the second looks for a method taking one Bundle. If the first lookup throws,
     * the second hook is not installed on that call.
     */
    @Override
    public void onActivity(Activity activity) {
        try {
            DeviceQuirks.addListenerIfAbsent(ClassNames.findMethod(activity.getClass(), hookMethodNames[7], new Class[0]), new ActivityClassHook(this));
            DeviceQuirks.addListenerIfAbsent(ClassNames.findMethod(Activity.class, hookMethodNames[6], Bundle.class), new ActivityBundleHook(this));
        } catch (NoSuchMethodException exception) {
            AppLogger.logErrorWithThrowable(logTag, hookMethodNames[5], exception);
        }
    }

    @Override
    public void addListener(ActivityLifecycleListener listener) {
        // Listeners are called in the order added, and adding the same listener twice makes it run
        // twice per event.
        this.lifecycleListeners.add(listener);
    }

    @Override
    public void addObjectListener(ConfigEvent configEvent) {
        if (this.bridge != null) {
            this.bridge.addObjectListener(configEvent);
        }
    }

    /**
     * A listener that throws ends the dispatch, so the listeners after it miss this event. The
     * other dispatch methods follow the same rules.
     */
    final void dispatchCreated(Activity activity) {
        int interruptFlag = ActivityLifecycleManager.interruptFlag;
        for (ActivityLifecycleListener listener : this.lifecycleListeners) {
            listener.onActivityCreated(activity);
            if (interruptFlag != 0) {
                return;
            }
        }
    }

    final void dispatchPaused(Activity activity) {
        int interruptFlag = ActivityLifecycleManager.interruptFlag;
        for (ActivityLifecycleListener listener : this.lifecycleListeners) {
            listener.onActivityPaused(activity);
            if (interruptFlag != 0) {
                return;
            }
        }
    }

    final void dispatchStarted(Activity activity) {
        int interruptFlag = ActivityLifecycleManager.interruptFlag;
        for (ActivityLifecycleListener listener : this.lifecycleListeners) {
            listener.onActivityStarted(activity);
            if (interruptFlag != 0) {
                return;
            }
        }
    }

    final void dispatchDestroyed(Activity activity) {
        int interruptFlag = ActivityLifecycleManager.interruptFlag;
        for (ActivityLifecycleListener listener : this.lifecycleListeners) {
            listener.onActivityDestroyed(activity);
            if (interruptFlag != 0) {
                return;
            }
        }
    }

    final void dispatchSaveState(Activity activity) {
        int interruptFlag = ActivityLifecycleManager.interruptFlag;
        for (ActivityLifecycleListener listener : this.lifecycleListeners) {
            listener.onActivitySaveInstanceState(activity);
            if (interruptFlag != 0) {
                return;
            }
        }
    }

    final void dispatchStopped(Activity activity) {
        int interruptFlag = ActivityLifecycleManager.interruptFlag;
        for (ActivityLifecycleListener listener : this.lifecycleListeners) {
            listener.onActivityStopped(activity);
            if (interruptFlag != 0) {
                return;
            }
        }
    }
}
