/*
 * Opens the writable database once ahead of use, with the helper's warming flag set to true only
 * for that call.
 */
package com.apptimize;

class DatabaseWarmupTask extends SdkTask {

    final DatabaseHolder holder;

    DatabaseWarmupTask(DatabaseHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.helper.warming = true;
        holder.helper.getWritableDatabase();
        holder.helper.warming = false;
    }

}
