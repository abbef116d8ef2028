/*
 * Wraps one SQLite transaction over the events and kv tables that EventStore creates. The
 * transaction starts when the batch is made and ends in close, so all reads and writes in between
 * are kept or rolled back together. Events are read in id order, which is the order they were
 * inserted.
 */
package com.apptimize;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * One transaction on an {@link EventStore}: it reads, and writes events and values. Nothing it writes stays unless
 * {@link #markSuccessful()} is called before {@link #close()}.
 */
class EventBatch implements StoreReader {
    private final SQLiteDatabase db;

    EventBatch(final SQLiteDatabase db) {
        this.db = db;
        // The transaction begins here, so each batch must reach close, or the database stays
        // inside the transaction.
        db.beginTransaction();
    }

    @Override
    public void markSuccessful() {
        db.setTransactionSuccessful();
    }

    @Override
    public void close() {
        db.endTransaction();
    }

    @Override
    public String get(final String key) {
        Cursor cursor = db.rawQuery("SELECT value FROM kv WHERE key = ?", new String[]{key});
        try {
            // A key with no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    @SneakyThrows
    public List<JSONObject> readAll() {
        List<JSONObject> events = new ArrayList<JSONObject>();
        Cursor cursor = db.rawQuery("SELECT body FROM events ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                events.add(new JSONObject(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    @Override
    public int count() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM events", null);
        try {
            // COUNT(*) always yields exactly one row, so the result of moveToFirst need not be
            // checked.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    @SneakyThrows
    public JSONObject readLastEvent() {
        Cursor cursor = db.rawQuery("SELECT body FROM events ORDER BY id DESC LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    void put(final String key, final String value) {
        // The key is the primary key, so a second put of the same key replaces its value.
        db.execSQL("INSERT OR REPLACE INTO kv (key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    void remove(final String key) {
        db.execSQL("DELETE FROM kv WHERE key = ?", new Object[]{key});
    }

    @SneakyThrows
    void insert(final JSONObject event) {
        // The seq column comes from the event's own seq field; an event without one throws.
        db.execSQL("INSERT INTO events (seq, body) VALUES (?, ?)", new Object[]{EventJson.getSequenceNumber(event), event.toString()});
    }

    @SneakyThrows
    void deleteEvents(final List<JSONObject> events) {
        for (JSONObject event : events) {
            // Deletes by seq, not by id, so every stored row with that seq goes, duplicates
            // included.
            db.execSQL("DELETE FROM events WHERE seq = ?", new Object[]{EventJson.getSequenceNumber(event)});
        }
    }
}
