/*
 * Tracks the app's running activities and drives a small state machine (INITIAL, RESUMED, PAUSING,
 * PAUSED) that tells registered observers when the app starts, resumes or pauses. Lifecycle events
 * arrive through an ActivityLifecycleRouter registered on the callbacks given to the constructor.
 * trackStarted calls resumeActivity only for the first activity in an empty set. scheduleStop sets
 * PAUSING and arms a Flusher built around a ForegroundTask for this tracker. enterBackground
 * finishes the pause only if the state is still PAUSING, so a resume in between cancels it. State
 * changes happen under the instance lock, and observers are called after it is released.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements AppStateObservable, Marker {
    private final static String TAG = ActivityTracker.class.getSimpleName();
    /**
     * Indexes 0 and 1 are warning texts, and indexes 3 and 2 are the class and method names that
     * wasCalledFromMethod matches.
     */
    private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };

    private final ConfigManager dispatcher;
    private final SdkContext host;

    /**
     * A copy-on-write list lets the notify loops iterate while addCallback adds observers from
     * another thread, without a ConcurrentModificationException.
     */
    private List<DispatchedObserver> listeners = new CopyOnWriteArrayList<>();

    /**
     * Weak keys keep this set from holding activities alive. Entries vanish once an activity is
     * garbage collected.
     */
    Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> pendingActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private Flusher timer;
    private AppState state;
    /**
     * visibility and currentActivity record the last event sent, so addCallback can replay it to a
     * late observer.
     */
    private AppVisibility visibility = AppVisibility.NONE;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ActivityTracker(ActivityCallbacks callbacks, SdkContext host, ConfigManager dispatcher) {
        this.dispatcher = dispatcher;
        this.host = host;

        // The timer is created once and reused by every scheduleStop call.
        timer = host.getClock().create(new ForegroundTask(this));
        state = AppState.INITIAL;

        // With null callbacks no router is registered, so the tracker changes only through direct
        // calls.
        if (callbacks != null) {
            callbacks.addListener(new ActivityLifecycleRouter(this));
        }
    }

    // Unmasks a string stored XOR-ed with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index. For example, index 7 gives 7 % 5 = 2, so key 47, and
            // index 10 wraps back to key 85.
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }

    @Override
    public void addCallback(final AppStateObserver observer) {
        // The current state is replayed directly on the calling thread before the observer is
        // added. Later events reach it through a DispatchedObserver wrapper.
        notifyCallback(observer);
        listeners.add(new DispatchedObserver(dispatcher, observer));
    }

    private void notifyCallback(final AppStateObserver observer) {
        // Nothing is replayed if no activity was recorded or it was collected. NONE matches no
        // case.
        final Activity activity = currentActivity.get();
        if (activity != null) {
            switch (visibility) {
                case STARTED:
                    observer.onStarted(activity);
                    break;
                case PAUSED:
                    observer.onPaused();
                    break;
                case RESUMED:
                    observer.onResumed(activity);
                    break;
            }
        }
    }

    final void enterBackground() {
        // The flag is decided under the lock, but onPaused runs after the lock is released, so
        // observers never run while holding this monitor.
        boolean appOffBackground = false;
        synchronized (this) {
            if (this.state == AppState.PAUSING) {
                appOffBackground = true;
                this.state = AppState.PAUSED;
            }
        }
        if (appOffBackground) {
            this.visibility = AppVisibility.PAUSED;
            for (AppStateObserver listener : listeners) {
                listener.onPaused();
            }
        }
    }

    synchronized void scheduleStop(boolean immediate) {
        // A repeated stop while already pausing or paused is logged and ignored, so the timer is
        // never re-armed.
        if (this.state == AppState.PAUSING || this.state == AppState.PAUSED) {
            AppLogger.logWarningTagged(TAG, STRINGS[0]);
            return;
        }

        this.state = AppState.PAUSING;
        // immediate asks the timer to run now, instead of after the delay of 600.
        if (immediate) {
            timer.runNow();
            return;
        }
        timer.schedule(600l);
    }

    private void resumeActivity(Activity activity) {
        boolean stateNeedNotification = false;
        boolean stateCreated = false;
        synchronized (this) {
            // From PAUSING the state becomes RESUMED silently, because observers never saw a
            // pause. From PAUSED, observers get onResumed. From INITIAL, they get onStarted.
            // RESUMED only logs a warning and stays.
            switch (state) {
                case PAUSING:
                    state = AppState.RESUMED;
                    break;
                case PAUSED:
                    stateNeedNotification = true;
                    state = AppState.RESUMED;
                    break;
                case INITIAL:
                    stateNeedNotification = true;
                    stateCreated = true;
                    state = AppState.RESUMED;
                    break;
                case RESUMED:
                    AppLogger.logWarningConsole(TAG, STRINGS[1]);
                    break;
            }
        }

        if (stateNeedNotification) {
            // currentActivity is updated only when a notification is sent, so a resume from
            // PAUSING keeps the older reference.
            visibility = stateCreated ? AppVisibility.STARTED : AppVisibility.RESUMED;
            currentActivity = new WeakReference<>(activity);
            for (AppStateObserver listener : listeners) {
                if (stateCreated) {
                    listener.onStarted(activity);
                } else {
                    listener.onResumed(activity);
                }
            }
        }
    }

    final boolean wasCalledFromMethod() {
        // Scans every frame of the current thread's stack and returns true on the first frame
        // whose class and method both match.
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getClassName().equals(STRINGS[3]) && e.getMethodName().equals(STRINGS[2])) {
                return true;
            }
        }
        return false;
    }

    final void trackStarted(Activity activity) {
        boolean wasEmpty;
        synchronized (this) {
            // Only the activity that finds the set empty triggers resumeActivity. Later starts are
            // just added.
            wasEmpty = this.activities.isEmpty();
            activities.add(activity);
        }

        if (wasEmpty) {
            resumeActivity(activity);
        }
    }

    final synchronized void markActivity(Activity activity) {
        // Pending marks live in a separate weak set, and they change under the same lock as the
        // state.
        pendingActivities.add(activity);
    }

    synchronized void unmarkActivity(Activity activity) {
        pendingActivities.remove(activity);
    }
}
