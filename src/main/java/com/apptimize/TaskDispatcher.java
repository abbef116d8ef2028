/*
 * Runs SdkTasks under one reentrant ownership shared by a dedicated worker thread, threads calling
 * in directly, and the looper's thread. Tasks from postToSdkThread or postWithTimeout go to
 * asyncTasks and run on the worker that getInstance starts; runOnCallingThread runs a task on the
 * caller once it owns the dispatcher; tasks bound for the main thread wait in syncTasks until the
 * looper thread drains them while their caller blocks. Queue and ownership changes happen under
 * the static lock, whose notifyAll wakes every waiter to re-check its condition. Tasks from
 * postPending run through runOnMainThread when an owner's depth returns to zero or after each
 * worker entry.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class TaskDispatcher {

    /**
     * Chooses how execute runs a task; it starts as ASYNC, and setMode can only pick ASYNC or
     * SYNC.
     */
    public static LogMode mode;

    private static final String logTag;
    private static final String[] strings;
    /**
     * Guards ownership fields and queue changes, and is also the monitor that every waiting thread
     * sleeps on.
     */
    private static final Object lock;

    static {
        strings = new String[] {decode(""), decode(""), decode(""), decode("")};
        mode = LogMode.ASYNC;
        logTag = TaskDispatcher.class.getSimpleName();
        lock = new Object();
        instance = null;
    }

    /**
     * Id of the thread holding the dispatcher, or null when it is free; ownerDepth counts that
     * thread's nested entries.
     */
    private Long ownerThreadId = null;
    private int ownerDepth = 0;
    /**
     * Id of the worker thread; it must be set before runLoop, runSyncTask or getActiveThreadId
     * read it, since unboxing a null Long throws NullPointerException.
     */
    Long activeThreadId = null;
    /**
     * runLoop keeps serving asyncTasks while this is true.
     */
    boolean running = false;

    /**
     * Work waiting for the looper thread, each entry marked done when it has run.
     */
    private final Queue<MainThreadEntry> syncTasks = new ConcurrentLinkedQueue<MainThreadEntry>();
    /**
     * Work held back until an owner releases the dispatcher or the worker finishes an entry.
     */
    private final Queue<SdkTask> pendingTasks = new ConcurrentLinkedQueue<SdkTask>();
    /**
     * Work for the worker thread; a non-empty queue also keeps new callers of runSyncTask from
     * taking a free dispatcher.
     */
    private final Queue<SettingsEntry> asyncTasks = new ConcurrentLinkedQueue<SettingsEntry>();

    private static TaskDispatcher instance;
    private HandlerThread handlerThread;
    private Looper looper;
    /**
     * Id of the looper's thread, compared with the caller's id to decide whether that caller must
     * drain syncTasks itself.
     */
    private long threadId;
    /**
     * Posted to the looper's Handler each time runOnMainThread queues a task from another thread.
     */
    private SdkTask mainRunner = new DrainSyncTasksTask(this);

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // Character i is XORed with the mask chosen by i % 5, so characters 0 and 5 share a mask;
        // the result is interned.
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    public static void setMode(boolean async) {
        mode = async ? LogMode.ASYNC : LogMode.SYNC;
    }

    public static void execute(SdkTask task) {
        // Unless mode is MAIN_THREAD, the task runs on the calling thread under ownership; in
        // MAIN_THREAD mode it goes to dispatch instead.
        if (mode != LogMode.MAIN_THREAD) {
            runOnCallingThread(task);

            if (Apptimize.controlFlag == 0)
                return;
        }

        dispatch(task);
    }

    /**
     * Returns the worker thread's id, not the caller's.
     */
    public static long currentThreadId() {
        return getInstance().getActiveThreadId();
    }

    public static void postToSdkThread(SdkTask task) {
        getInstance().runWithWait(task, 0);
    }

    /**
     * The caller waits only when timeout is positive and it is the looper thread; see runWithWait.
     */
    public static void postWithTimeout(SdkTask task, int timeout) {
        getInstance().runWithWait(task, timeout);
    }

    public static void runOnCallingThread(SdkTask task) {
        getInstance().runSyncTask(task);
    }

    public static void dispatch(SdkTask task) {
        getInstance().runOnMainThread(task);
    }

    public static void postPending(SdkTask task) {
        getInstance().addPending(task);
    }

    /**
     * Worker thread body: it takes ownership while asyncTasks has entries and keeps it across
     * consecutive entries, so callers on other threads wait until the queue empties.
     */
    final void runLoop() {
        int flag = Apptimize.controlFlag;

        while (this.running) {
            try {
                SettingsEntry entry = null;
                synchronized (lock) {
                    // Waits when the queue is empty or another thread owns the dispatcher; only an
                    // empty queue while the worker itself owns leads to release.
                    if (this.asyncTasks.isEmpty() || this.ownerThreadId != null && this.ownerThreadId.longValue() != this.activeThreadId.longValue()) {
                        if (this.asyncTasks.isEmpty() && this.ownerThreadId != null && this.ownerThreadId.longValue() == this.activeThreadId.longValue()) {
                            // Releasing only once the queue is empty lets queued entries run back
                            // to back, and notifyAll wakes threads blocked in runSyncTask.
                            this.ownerThreadId = null;
                            this.ownerDepth = 0;
                            lock.notifyAll();
                            if (flag != 0) {
                                lock.wait();
                            }
                        } else {
                            lock.wait();
                        }
                    } else {
                        this.ownerThreadId = this.activeThreadId;
                        this.ownerDepth = 1;
                        entry = this.asyncTasks.poll();
                    }
                }

                if (entry != null) {
                    SafeRunner.schedule(logTag, entry.task);
                    // done is set outside the lock without a notify, so a thread in waitForEntry
                    // sees it after the next notifyAll on lock, such as the release above once the
                    // queue empties.
                    entry.done = true;
                    this.drainPendingTasks();
                }
            } catch (Exception e) {
                // Any exception, including an interrupted wait, is logged under strings[0].
                AppLogger.logErrorTaggedWithThrowable(logTag, strings[0], e);
                if (flag != 0) {
                    break;
                }
            }
        }

    }

    /**
     * Creates the singleton lazily under lock and starts its worker before returning it, so
     * concurrent first calls still create only one.
     */
    private static TaskDispatcher getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new TaskDispatcher();
                instance.startThread();
            }
        }

        return instance;
    }

    private TaskDispatcher() {
        // Uses the main looper; when there is none, a HandlerThread named strings[1] supplies a
        // looper so syncTasks still have a thread to run on.
        this.looper = Looper.getMainLooper();
        if (this.looper == null) {
            this.handlerThread = new HandlerThread(strings[1]);
            this.handlerThread.start();
            this.looper = this.handlerThread.getLooper();
        }

        this.threadId = this.looper.getThread().getId();
    }

    private long getActiveThreadId() {
        return this.activeThreadId.longValue();
    }

    private void startThread() {
        // Blocks until ThreadStartTask counts the latch down; an interrupt does not end the wait,
        // and the interrupt flag is restored afterwards so it is not lost.
        CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(new ThreadStartTask(this, latch));
        thread.setName(logTag);
        thread.start();

        boolean interrupted = false;
        while (latch.getCount() > 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                AppLogger.logErrorTagged(logTag, strings[2] + e);
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private void runWithWait(SdkTask task, int timeout) {
        int flag = Apptimize.controlFlag;
        SettingsEntry entry = new SettingsEntry(this, task);
        synchronized (lock) {
            // notifyAll wakes the worker in runLoop so it can take the new entry.
            this.asyncTasks.add(entry);
            lock.notifyAll();
        }

        // A positive timeout only makes the looper thread wait; any other caller, and any call
        // with a timeout of zero, returns right after queuing.
        if (timeout > 0) {
            long currentId = Thread.currentThread().getId();

            if (this.threadId != currentId) {
                return;
            }

            waitForEntry(timeout, entry, flag);
        }
    }

    // Keeps serving main-thread tasks while waiting for the entry to finish.
    private void waitForEntry(int timeout, SettingsEntry settingsEntry, int flag) {
        while (true) {
            if (timeout > 0 && !settingsEntry.done) {
                synchronized (lock) {
                    // Sleeps only while the entry is unfinished and no syncTask is queued, so work
                    // queued for this looper thread still runs; otherwise the worker could block
                    // on that work while this thread waits on the worker.
                    if (!settingsEntry.done && this.syncTasks.isEmpty()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // interrupted waits just re-check the state
                        }
                    }
                }

                // timeout counts drained tasks, not time: with timeout 3, draining 2 tasks leaves
                // 1 and draining one more leaves 0, which ends the wait even if the entry is not
                // done.
                timeout -= this.drainSyncTasks();
                if (flag == 0) {
                    continue;
                }
            }

            return;
        }
    }

    /**
     * Ownership is reentrant through ownerDepth: a task at depth 1 that calls execute again raises
     * it to 2, and only the return to 0 drains pendingTasks and frees the dispatcher.
     */
    private void runSyncTask(SdkTask t) {
        int flag = Apptimize.controlFlag;

        long currentId = Thread.currentThread().getId();
        boolean isParent = false;

        while (t != null) {
            try {
                synchronized (lock) {
                    // The worker may always enter, another thread may take a free dispatcher only
                    // when asyncTasks is empty, and the current owner may re-enter, so queued
                    // worker entries go before new callers.
                    if (currentId == this.activeThreadId.longValue()
                            || this.ownerThreadId == null && this.asyncTasks.isEmpty()
                            || this.ownerThreadId != null && this.ownerThreadId.longValue() == currentId) {
                        this.ownerThreadId = currentId;
                        this.ownerDepth++;
                        isParent = true;
                    }
                }

                // The looper thread serves queued syncTasks on every pass, since the owner it
                // waits for may be blocked until they run.
                if (this.threadId == currentId) {
                    this.drainSyncTasks();
                }

                if (isParent) {
                    try {
                        if (CallTracer.current != null) {
                            CallTracer.current.enterSync(t);
                        }

                        t.run();
                        // Clearing t ends the loop after a successful run.
                        t = null;
                    } finally {
                        if (CallTracer.current != null) {
                            CallTracer.current.end();
                        }
                    }
                } else {
                    // Another thread owns the dispatcher; wait until it is released.
                    synchronized (lock) {
                        // The looper thread skips the wait while syncTasks is non-empty, so its
                        // next pass can drain them.
                        if (this.ownerThreadId != null && this.ownerThreadId.longValue() != currentId && (this.threadId != currentId || this.syncTasks.isEmpty())) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                // interrupted waits just retry
                            }
                        }
                    }
                }
            } finally {
                if (isParent) {
                    boolean released = false;

                    try {
                        synchronized (lock) {
                            // Only the outermost exit, where the depth falls to 0, releases the
                            // dispatcher.
                            if (--this.ownerDepth == 0) {
                                released = true;
                            }
                        }

                        if (released) {
                            // Deferred tasks run before ownerThreadId is cleared, so other callers
                            // keep waiting until they finish.
                            this.drainPendingTasks();
                        }
                    } finally {
                        if (released) {
                            synchronized (lock) {
                                // Cleared in finally so ownership is freed even if a deferred task
                                // throws.
                                this.ownerThreadId = null;
                                lock.notifyAll();
                            }
                        }
                    }
                }
            }

            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Runs queued syncTasks one at a time on the current thread until the queue is empty, and
     * returns how many ran, or 0 if none were queued.
     */
    final int drainSyncTasks() {
        int i = 0;

        MainThreadEntry pendingTask;
        do {
            synchronized (lock) {
                pendingTask = null;
                if (!this.syncTasks.isEmpty()) {
                    pendingTask = this.syncTasks.poll();
                }
            }

            if (pendingTask != null) {
                ++i;

                try {
                    SafeRunner.schedule(logTag, pendingTask.task);
                } finally {
                    // done is set under the entry's own monitor in finally, so the thread blocked
                    // in runOnMainThread wakes even when the task throws.
                    synchronized (pendingTask) {
                        pendingTask.done = true;
                        pendingTask.notify();
                    }
                }
            }
        } while (pendingTask != null);

        return i;
    }

    /**
     * Polling repeats until the queue is empty, so tasks added while draining also run.
     */
    private void drainPendingTasks() {
        SdkTask task;
        do {
            synchronized (lock) {
                task = pendingTasks.poll();
            }

            if (task != null) {
                runOnMainThread(task);
            }
        } while (task != null);

    }

    /*
        This runs a task on the main thread
     */
    private void runOnMainThread(SdkTask t) {
        // current thread is the UI thread, therefore run synchronously
        if (UserStore.isMainThread()) {
            // When CallTracer.current is set, it brackets the run with enterMain and end even if t
            // throws.
            try {
                if (CallTracer.current != null) {
                    CallTracer.current.enterMain(t);
                }
                t.run();
            } finally {
                if (CallTracer.current != null) {
                    CallTracer.current.end();
                }
            }

        }

        // otherwise, dispatch a runnable to the UI thread
        else {
            // A caller off the main thread queues the task and blocks until the looper thread
            // marks it done.
            MainThreadEntry pendingTask = new MainThreadEntry(t);

            synchronized (lock) {
                syncTasks.add(pendingTask);
                // notifyAll also wakes the looper thread if it is blocked in waitForEntry or
                // runSyncTask, so it can drain syncTasks directly.
                lock.notifyAll();
            }

            Handler handler = new Handler(this.looper);
            handler.post(mainRunner);

            synchronized (pendingTask) {
                boolean interrupted = false;
                // The done check and the wait share the entry's monitor with drainSyncTasks, so
                // the notify cannot be missed; interrupts are logged, the wait resumes, and the
                // flag is restored afterwards.
                while (!pendingTask.done) {
                    try {
                        pendingTask.wait();
                    } catch (InterruptedException e) {
                        AppLogger.logErrorConsoleWithThrowable(logTag, strings[3], e);
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }

    /**
     * The task runs at the next drainPendingTasks, and notifyAll wakes waiters to re-check their
     * conditions.
     */
    private void addPending(SdkTask task) {
        synchronized (lock) {
            pendingTasks.add(task);
            lock.notifyAll();
        }
    }

}
