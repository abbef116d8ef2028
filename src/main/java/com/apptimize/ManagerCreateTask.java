/*
 * Builds a LifecycleTracker from the application context and a second context's class loader, then
 * publishes it through an atomic reference for whoever scheduled the task.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerCreateTask extends SdkTask {

    final Context appCtx;
    final Context ctx;
    final AtomicReference managerReference;

    ManagerCreateTask(Context appCtx, Context ctx, AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        // appCtx must be an Application; otherwise the cast throws ClassCastException and nothing
        // is stored.
        LifecycleTracker manager = new LifecycleTracker((Application) appCtx, ctx.getClassLoader());
        managerReference.set(manager);
    }

}
