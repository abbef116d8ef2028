/*
 * Buffers pending tasks in FIFO order and hands them out one per call, only to the activity
 * currently registered; every method locks the instance, so the activity check and the removal
 * happen atomically.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityPendingQueue
{
    final ActivityHub activityHub;
    private Activity activity = null;
    private final Queue<PendingTask> pending;

    ActivityPendingQueue( ActivityHub activityHub )
    {
        this.activityHub = activityHub;
        pending = new  LinkedList<>();
    }

    public synchronized void setActivity( Activity activity )
    {
        this.activity = activity;
    }

    public synchronized void clearIfCurrent( Activity activity )
    {
        // Identity check, so an older activity finishing after a newer one was set cannot clear
        // the newer one.
        if ( activity == this.activity )
        {
            this.activity = null;
        }
    }

    public synchronized void enqueue( PendingTask task )
    {
        pending.add( task );
    }

    public synchronized PendingTask dequeueFor( Activity activity )
    {
        if ( activity != this.activity )
        {
            return null;
        }

        if ( pending.isEmpty() )
        {
            return null;
        }

        return pending.remove();
    }

    public synchronized Activity getActivity()
    {
        return activity;
    }
}
