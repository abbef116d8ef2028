package com.apptimize;

import android.app.Activity;

/**
 * A piece of work that waits for an Activity and then runs with it.
 */
abstract class PendingTask {

    /**
     * Called with the activity the task waited for.
     */
    public abstract void run(Activity activity);
}
