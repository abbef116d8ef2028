package com.apptimize;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs the screen work on the main thread: it knows the resumed activity, runs tasks that wait for it, and
 * keeps the listener attached to each tracked view.
 */
class ActivityHub {
    private static final String TAG = ActivityHub.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActivityPendingQueue pending = new ActivityPendingQueue(this);
    /**
     * These maps have weak keys, so an entry goes once its view or adapter is otherwise
     * unreachable.
     */
    private final Map<View, ViewListener> listeners = new WeakHashMap<View, ViewListener>();
    private final Map<Adapter, DataSetObserver> watchers = new WeakHashMap<Adapter, DataSetObserver>();

    void checkThread() {
        if (!UserStore.isMainThread()) {
            throw new IllegalStateException(TAG + ": not on the main thread");
        }
    }

    void checkActivity(final Activity activity) {
        // The check is by identity against the activity the pending queue holds.
        if (activity != pending.getActivity()) {
            throw new IllegalStateException(TAG + ": not the current activity: " + activity);
        }
    }

    void post(final SdkTask task) {
        handler.post(task);
    }

    /**
     * Runs the task now when called on the main thread, else posts it there.
     */
    void execute(final SdkTask task) {
        // On the main thread the task runs inline, so the caller sees its effects on return.
        if (UserStore.isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    /**
     * Runs the task with the current activity, now or once an activity is resumed.
     */
    void schedule(final PendingTask task) {
        pending.enqueue(task);
        // The queue is tried right after enqueueing, so a task added while an activity is current
        // does not wait for the next updateActivity.
        runPending(pending.getActivity());
    }

    private void runPending(final Activity activity) {
        PendingTask task;
        while ((task = pending.dequeueFor(activity)) != null) {
            // Each task is posted, not run, and carries the activity it was dequeued for.
            post(new ExpectedActivityTask(this, task, activity));
        }
    }

    /**
     * Drops the tasks that are waiting and have not run yet.
     */
    void reset() {
        // A null token removes every callback and message posted through this handler.
        handler.removeCallbacksAndMessages(null);
    }

    void updateActivity(final Activity activity) {
        pending.setActivity(activity);
        runPending(activity);
    }

    void onActivityPaused(final Activity activity) {
        // Only the current activity is cleared. A late pause of an earlier activity leaves the
        // current one in place.
        pending.clearIfCurrent(activity);
    }

    /**
     * Reads and writes are both allowed only on the main thread.
     */
    void beforeRead() {
        checkThread();
    }

    void beforeWrite() {
        checkThread();
    }

    /**
     * Attaches the listener to the view, in place of the one attached before.
     */
    void attach(final View view, final ViewListener listener) {
        // The old listener is detached before the new one attaches, so a view keeps at most one
        // listener from this hub.
        final ViewListener previous = listeners.put(view, listener);
        if (previous != null) {
            previous.detach();
        }
        listener.attach();
    }

    /**
     * Registers the observer on the adapter, in place of the one registered before.
     */
    void watch(final Adapter adapter, final DataSetObserver watcher) {
        // If the same observer is watched again it is unregistered first, so
        // registerDataSetObserver does not throw for a duplicate.
        final DataSetObserver previous = watchers.put(adapter, watcher);
        if (previous != null) {
            adapter.unregisterDataSetObserver(previous);
        }
        adapter.registerDataSetObserver(watcher);
    }
}
