/*
 * Buffers analytics events for an EventDispatcher and keeps a running sequence number, a
 * timestamp, the current session token and a count of pending events. The public submit methods
 * only post tasks to the dispatcher's sender executor. The state changes happen in loadState,
 * applySession, applyEvent and applyResponse, which are not synchronized. Every stored event
 * passes through storeEvent, which stamps it and adds it to the dispatcher's pending counter. When
 * about 1000 events are pending, one count marker is stored and later events are refused until
 * applyResponse finds nothing pending.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event Queue Implementation: sends events to the server
 */
class EventQueue implements EventSink {
    final EventDispatcher dispatcher;
    /**
     * stop writes this flag under the monitor, but the apply methods read it without the lock.
     * Volatile makes the write visible to them.
     */
    private volatile boolean stopped;
    /**
     * Sequence number of the last stored event. storeEvent gives the next event this value plus
     * one, and loadState restores it from the newest persisted event.
     */
    private long sequenceNumber;
    /**
     * Timestamp given to the last stored event. clampTimestamp and insertTimeGapEvent move it, and
     * checkTimeGap compares new events against it.
     */
    private long lastTimestamp;
    /**
     * Session stamped on every stored event. pendingSession holds the requested session, which can
     * differ while a change waits for capacity.
     */
    private String sessionToken;
    private String pendingSession;
    /**
     * Events stored or persisted but not yet acknowledged, checked against the limit of 1000 in
     * hasCapacity.
     */
    private int pendingCount;
    /**
     * Params of the previous event, compared in verifyEventData.
     */
    private Map<String, Object> lastEventData;
    /**
     * Set once the count marker has been stored. While it is true, hasCapacity refuses every
     * event.
     */
    private boolean capacityWarned;
    /**
     * Holds the latch of the one outstanding flush, or null when no flush is waiting.
     */
    private AtomicReference<CountDownLatch> flushLatch;
    final EventSink selfRef;
    /**
     * Created lazily by ensureHandler on its own looper thread.
     */
    private Handler handler;

    EventQueue(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.selfRef = this;
        this.stopped = false;
        this.lastTimestamp = 0;
        this.sequenceNumber = 0;
        this.pendingCount = 0;
        this.capacityWarned = false;
        this.sessionToken = null;
        this.pendingSession = sessionToken;
        this.flushLatch = new AtomicReference<CountDownLatch>(null);

        // When settings are enabled this posts a ReinitTask to the sender, so the fields above
        // hold their defaults until that task has run.
        initialize();

        handler = null;
    }

    @Override
    synchronized public void stop() {
        this.stopped = true;
        // Also stops the dispatcher's pending counter. After this, applySession, applyEvent and
        // insertTimeGapEvent return early.
        this.dispatcher.pendingCounter.stop();
    }

    @Override
    synchronized public boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void flush() {
        CountDownLatch latch = new CountDownLatch(1);
        // A latch is installed only when none is outstanding. A second flush before releaseFlush
        // builds a latch that is thrown away, so at most one AwaitLatchTask waits at a time.
        if (this.flushLatch.compareAndSet(null, latch)) {
            this.dispatcher.sender.execute(new AwaitLatchTask(this, latch));
        }
    }

    @Override
    public void releaseFlush() {
        // getAndSet empties the slot atomically, so each latch is counted down at most once, and a
        // later flush can install a new one.
        CountDownLatch latch = this.flushLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void submitSession(String userName) {
        // Nothing changes on the caller's thread. The session is handed to a UserIdTask on the
        // sender executor.
        this.dispatcher.sender.execute(new UserIdTask(this, userName));
    }

    @Override
    public void submitEvent(RequestBuilder<?, ?> builder, EventPriority priority) {
        this.dispatcher.sender.execute(new EntryStoreFlushTask(this, builder, priority));
    }

    @Override
    public void submitResponse(List<JSONObject> raw, HttpURLConnection connection) {
        this.dispatcher.sender.execute(new PostEntriesTask(this, raw, connection));
    }


    private void initialize() {
        // When settings are disabled nothing is posted, and all counters keep their defaults.
        if (dispatcher.configProvider.getSettings().isEnabled()) {
            this.dispatcher.sender.execute(new ReinitTask(this));
        }
    }


    /**
     * Restores the sequence number, last timestamp, last params, pending count and session from
     * the newest stored event. When readLastEvent returns null, the reader is only marked
     * successful and the fields keep their values.
     */
    void loadState() {
        // Allow disk access while reading the stored state
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            EventStore store = this.dispatcher.database.get();
            StoreReader reader = store.openReader();
            try {
                JSONObject check = reader.readLastEvent();
                int count = reader.count();

                try {
                    reader.markSuccessful();
                    if (check != null) {
                        sequenceNumber = EventJson.getSequenceNumber(check);
                        lastTimestamp = EventJson.getTimestamp(check);
                        // The params are copied into an unmodifiable map, so later changes to the
                        // parsed map do not reach lastEventData.
                        lastEventData = Collections.unmodifiableMap(new HashMap<String, Object>(EventJson.getParams(check)));
                        pendingCount = count;
                        sessionToken = EventJson.getSession(check);
                        pendingSession = sessionToken;
                    }
                } catch (JSONException fallback) {
                    throw fallback;
                }
            } catch (JSONException fallback) {
                // Parse errors are logged, not rethrown. Fields assigned before the failing read
                // keep their new values, and the rest keep their old ones.
                AppLogger.logErrorTaggedWithThrowable(EventDispatcher.TAG, strings[0], fallback);
            } finally {
                reader.close();
            }
        } finally {
            // Restores the caller's StrictMode policy even if reading throws.
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Records the requested session first, so a change refused here for lack of capacity can be
     * retried by applyResponse. No events are written when the session is unchanged.
     */
    void applySession(String userName) {
        if (stopped) {
            return;
        }

        pendingSession = userName;
        // Two slots are needed, for the label event and the name event. Example: with pendingCount
        // 999, 999 + 2 exceeds 1000, so the count marker is stored instead and the session stays
        // as it was.
        if (MapUtil.areEqual(sessionToken, userName) || !hasCapacity(2)) {
            return;
        }

        // The label event is stored before sessionToken changes, so storeEvent stamps it with the
        // previous session.
        LabelRequestBuilder action = LabelRequest.create();
        action.setLabel(userName);
        dispatcher.stampClock(action);
        storeEvent(action);

        String current = sessionToken;
        sessionToken = userName;

        // The name event carries the new session, and records the old one explicitly.
        NameRequestBuilder name = NameRequest.create();
        name.setPreviousSession(current);
        dispatcher.stampClock(name);
        storeEvent(name);

    }

    void applyEvent(RequestBuilder<?, ?> task, EventPriority priority) {
        this.dispatcher.configProvider.getSettings().check();

        if (stopped) {
            return;
        }

        // Params are compared before the capacity check, so lastEventData moves on even for an
        // event that is then refused.
        verifyEventData(task);
        // Up to two events may be stored below, a time-gap event and this event, so two slots are
        // required.
        if (!hasCapacity(2)) {
            return;
        }

        // Runs before storeEvent, so any gap event is stored ahead of this one, and lastTimestamp
        // has already been moved back by insertTimeGapEvent.
        checkTimeGap(task);
        storeEvent(task);
        // The event is already in the pending counter when the immediate flush is requested.
        if (priority == EventPriority.IMMEDIATE) {
            this.dispatcher.pendingCounter.flushNow();
        }

        // The event is built again here for sending. A JSON failure only logs a warning because
        // the event is already stored.
        try {
            this.dispatcher.client.send(task.build().toJson());
        } catch (JSONException fallback) {
            AppLogger.logWarningWithThrowable(EventDispatcher.TAG, strings[1], fallback);
        }

    }


    /**
     * Common to all events. Stamps the session, sequence number and timestamp, then stores the event.
     */
    private void storeEvent(RequestBuilder<?, ?> action) {
        action.setSession(sessionToken);
        // The new number is one past the last, so a queue starting from 0 numbers its events 1, 2,
        // 3 and so on.
        action.setSequenceNumber(sequenceNumber + 1);
        sequenceNumber++;
        // Timestamps are adjusted before build, so the stored JSON carries the adjusted value.
        clampTimestamp(action);

        EventJson json = action.build();
        this.dispatcher.pendingCounter.add(json);
        // Markers and gap events count too, and hasCapacity checks this count.
        pendingCount++;
    }

    /**
     * Warns when an event's data differs from the data of the previous event.
     */
    private void verifyEventData(RequestBuilder<?, ?> action) {
        this.dispatcher.configProvider.getSettings().check();
        Map<String, Object> params = action.getParams();
        // A PARAMS_CHANGE event may differ without logging, and the first event has no earlier
        // data to compare.
        if (lastEventData != null && !MapUtil.areEqual(params, lastEventData) && action.getConfig() != EventKeys.PARAMS_CHANGE) {
            AppLogger.logErrorConsole(EventDispatcher.TAG, strings[2]);
        }

        // Stored as returned by getParams, without the copy that loadState makes.
        lastEventData = params;
    }

    /**
     * Returns whether mode more events fit under the limit of 1000. The first refusal stores a
     * CountRequest marker with the current count through storeEvent, which skips this check, and
     * sets capacityWarned. Later calls return false without another marker. Example: pendingCount
     * 999 and mode 2 give 1001 > 1000, so the marker is stored and pendingCount becomes 1000.
     */
    private boolean hasCapacity(int mode) {
        if (capacityWarned || pendingCount + mode > 1000) {
            if (capacityWarned) {
                return false;
            }
            CountRequestBuilder marker = CountRequest.create();
            dispatcher.stampClock(marker);
            marker.setCount(pendingCount);
            storeEvent(marker);
            capacityWarned = true;
            return false;
        }
        return true;
    }

    private void checkTimeGap(RequestBuilder<?, ?> bucket) {
        // A gap is inserted when the start is at least 60000 below lastTimestamp. Example: with
        // lastTimestamp 100000, start 40000 inserts a gap, while start 40001 does not and is
        // clamped to 100001.
        if (bucket.getStartTime() <= lastTimestamp - 60000) {
            insertTimeGapEvent(bucket.getStartTime(), bucket.getEndTime());
        }
    }

    private void clampTimestamp(RequestBuilder<?, ?> request) {
        // A start later than lastTimestamp becomes the timestamp, and when EventJson.flag is 0 the
        // method returns there. Otherwise lastTimestamp + 1 is used. Example: with lastTimestamp
        // 500, start 400 gives 501 and start 600 gives 600.
        if (request.getStartTime() > lastTimestamp) {
            request.setEventTimestamp(request.getStartTime());
            lastTimestamp = request.getStartTime();
            if (EventJson.flag == 0) {
                return;
            }
        }
        request.setEventTimestamp(lastTimestamp + 1);
        lastTimestamp++;
    }


    private void insertTimeGapEvent(long beforeStart, long beforeEnd) {
        if (stopped) {
            return;
        }

        TimedRequestBuilder gap = TimeGapFactory.create();
        dispatcher.stampTiming(gap);
        gap.setStartTime(beforeStart);
        gap.setEndTime(beforeEnd);
        gap.setTimeOffset(dispatcher.timeOffset);
        // Example: lastTimestamp 100000 and beforeStart 40000 give start millis 100001, end millis
        // 40000 and a new lastTimestamp of 39999, so the events that follow are timestamped from
        // 40000 on.
        long gapStart = lastTimestamp + 1;
        lastTimestamp = beforeStart - 1;
        gap.setStartMillis(gapStart).setEndMillis(beforeStart);

        storeEvent(gap);
    }


    /**
     * Handles an acknowledged batch in a single store batch under the pending counter's lock. It
     * deletes the sent events, recounts what is pending and stores a date event describing the
     * batch. It then applies any deferred session and writes the in-memory buffer into the batch.
     * An empty list changes nothing.
     */
    public void applyResponse(List<JSONObject> events, HttpURLConnection connection) {
        // Read first. It decides whether capacityWarned is put back after a successful write.
        boolean push = EventJson.flag != 0;

        this.dispatcher.configProvider.getSettings().check();
        if (events.size() == 0) {
            return;
        }

        // Saves capacityWarned so it can be put back. The reset to false below only remains when
        // the write succeeds and push is false.
        boolean undo = capacityWarned;
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            boolean success = false;
            EventStore database = this.dispatcher.database.get();
            EventBatch out = database.openBatch();

            synchronized (this.dispatcher.pendingCounter) {
                try {
                    out.deleteEvents(events);
                    // Replaces the running count with what is left in the store plus the unsaved
                    // buffer.
                    pendingCount = out.count() + this.dispatcher.pendingCounter.size();

                    if (pendingCount == 0) {
                        capacityWarned = false;
                    }

                    // The date event needs one slot. If the queue has just emptied, capacityWarned
                    // was cleared above, so this check can pass.
                    if (hasCapacity(1)) {
                        storeEvent(buildDateEvent(events, connection));
                    }

                    // A session change that applySession deferred for lack of capacity is retried
                    // here, after the date event.
                    if (!MapUtil.areEqual(pendingSession, sessionToken)) {
                        applySession(pendingSession);
                    }

                    // The buffer, which now includes the date and session events, goes into the
                    // same batch before it is marked successful.
                    this.dispatcher.pendingCounter.writeTo(out);
                    out.markSuccessful();
                    success = true;
                } finally {
                    out.close();

                    if (success) {
                        // The buffer is cleared only after a successful write, so on failure its
                        // events stay in memory.
                        this.dispatcher.pendingCounter.clear();
                        if (push) {
                            capacityWarned = undo;
                        }
                    } else {
                        capacityWarned = undo;
                    }

                    // Recounted through the dispatcher in every case, replacing the value set
                    // inside the try.
                    pendingCount = this.dispatcher.countPendingEvents();
                }

            }

        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    /**
     * Builds a date event with the first and last sequence numbers of the acknowledged batch and
     * the server time taken from a response header. Any value that cannot be read is -1.
     */
    private RequestBuilder<?, ?> buildDateEvent(List<JSONObject> events, HttpURLConnection connection) {
        this.dispatcher.configProvider.getSettings().check();

        long firstSequence = -1;
        long lastSequence = -1;

        try {
            // events is never empty here, because applyResponse returns early on an empty list.
            firstSequence = EventJson.getSequenceNumber(events.get(0));
            lastSequence = EventJson.getSequenceNumber(events.get(events.size() - 1));
        } catch (JSONException fallback) {
            AppLogger.logErrorTaggedWithThrowable(EventDispatcher.TAG, strings[6], fallback);
        }

        long currentTime = -1;
        // The header name and the date pattern come from the string table. A missing header or an
        // unparsable date is logged and leaves currentTime at -1.
        String serverTimeStr = connection.getHeaderField(strings[4]);
        if (serverTimeStr != null) {
            try {
                // A new SimpleDateFormat is made on each call, since instances of that class are
                // not meant to be shared across threads.
                DateFormat format = new SimpleDateFormat(strings[3]);
                Date serverTime = format.parse(serverTimeStr);
                currentTime = serverTime.getTime();
            } catch (ParseException fallback) {
                AppLogger.logErrorWithThrowable(EventDispatcher.TAG, strings[7] + serverTimeStr, fallback);
                if (EventJson.flag != 0) {
                    AppLogger.logInfo(EventDispatcher.TAG, strings[5]);
                }
            }
        } else {
            AppLogger.logInfo(EventDispatcher.TAG, strings[5]);
        }

        DateEvent bucket = DateEventFactory.create();
        dispatcher.stampClock(bucket);
        return bucket.setServerTime(currentTime).setFirstSequence(firstSequence).setLastSequence(lastSequence);
    }

    /**
     * Indexed by position. Most entries are log messages; index 4 is a header name and index 3 a
     * date pattern.
     */
    private static final String[] strings;

    // The string table is stored XOR-encoded
    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * The same position mod 5 XOR scheme as the other tables, but with its own five values.
     * Results are interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * When EventDispatcher.enabled is true, creates the looper thread and its Handler on first
     * use. It then posts a LatchCountDownTask holding a new latch and blocks on that latch.
     */
    void ensureHandler() {
        if (!EventDispatcher.enabled) {
            return;
        }

        if (handler == null) {
            LooperThread thread = LooperThread.startAndAwaitLooper();
            handler = new Handler(thread.getLooper());
        }

        CountDownLatch latch = new CountDownLatch(1);
        handler.post(new LatchCountDownTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException interrupt) {
        }
    }

}
