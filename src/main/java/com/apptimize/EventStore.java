/*
 * Owns the database file that batches and readers work on. openReader and openBatch each open a
 * new EventBatch, and so a new transaction, on the writable database, and flush empties both
 * tables at once.
 */
package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database that holds the stored events, in the order they were stored, and the stored values by key.
 */
class EventStore extends SQLiteOpenHelper {
    private static final String TAG = EventStore.class.getSimpleName();
    private static final int VERSION = 1;

    volatile boolean warming;

    EventStore(final Context context, final String name) {
        // The version is 1 and onUpgrade is empty, so the schema is only ever made by onCreate.
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // seq is not unique; the autoincrementing id alone fixes the stored order.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER NOT NULL, body TEXT NOT NULL)");
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    StoreReader openReader() {
        return new EventBatch(getWritableDatabase());
    }

    EventBatch openBatch() {
        return new EventBatch(getWritableDatabase());
    }

    /**
     * Deletes every stored event and value.
     */
    void flush() {
        AppLogger.logDebug(TAG, "Deleting all stored events and values");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM events");
            db.execSQL("DELETE FROM kv");
            // Both deletes commit together; if either throws, the transaction ends unmarked and
            // nothing is deleted.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
