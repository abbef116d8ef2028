/*
 * Robolectric tests for the event path: events go in through EventDispatcher, and the test checks
 * what reaches the SQLite store. Every test shares one single-thread executor as the dispatcher's
 * serial thread. drain() waits on that executor, so each assertion sees the queued work finished.
 * Writes that the code posts to the main looper only land once the test idles that looper.
 * restart() closes the database and rebuilds the whole chain over the same file name, which shows
 * that rows, sequence numbers and the session live in the store rather than in memory.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Events as setup wires them: EventDispatcher -> EventQueue (on its serial thread) -> PendingCounter -> the SQLite
 * EventStore, read back for upload and cleaned up after an accepted one.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    /**
     * One file name for start() and restart(), so a rebuilt holder reopens the rows the previous
     * holder wrote.
     */
    private static final String DB = "events-test.db";

    private Context context;
    private SdkContext sdk;
    private ExecutorService thread;
    private DatabaseHolder holder;
    private EventDispatcher dispatcher;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        sdk = new SdkContext();
        // A single thread runs tasks in submission order, which is what drain() relies on to know
        // that earlier work has finished.
        thread = Executors.newSingleThreadExecutor();
        start();
    }

    @After
    public void tearDown() {
        // The database is closed before the thread is stopped; shutdownNow interrupts whatever is
        // still queued, so a test must drain before asserting.
        holder.get().close();
        thread.shutdownNow();
    }

    /** What setup builds: the store, the pending buffer, the serial sender and the dispatcher with its queue. */
    private void start() throws Exception {
        // Builds a new holder, counter and dispatcher each time; only the executor and SdkContext
        // carry over a restart.
        holder = new DatabaseHolder(context, DB);
        dispatcher = new EventDispatcher(holder, sdk.getClock(), new ServerClient(), new DeferredRegistry(), sdk,
                new PendingCounter(holder, sdk.getClock()), new SerialExecutor(thread));
        // Whatever the dispatcher's constructor queued has run before a test starts.
        drain();
    }

    private void restart() throws Exception {
        // The old connection is closed first so the new holder is the only one open on the file.
        holder.get().close();
        start();
    }

    /** Waits until the queue's thread has run everything handed to it so far. */
    private void drain() throws Exception {
        // The empty task queues behind everything submitted so far, so get() returns only after
        // those tasks ran. Tasks they post elsewhere, such as to the main looper, are not waited
        // for.
        thread.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    private void track(String name) throws Exception {
        // Tracked events are found in the store right after drain, without idling the main looper,
        // unlike logEvent below.
        dispatcher.trackEvent(name, EventAttributes.METRIC, Collections.<String, Object>singletonMap("n", name));
        drain();
    }

    private int storedCount() {
        // The reader is closed in finally so a failed count does not leave a cursor open on the
        // database.
        StoreReader reader = holder.get().openReader();
        try {
            return reader.count();
        } finally {
            reader.close();
        }
    }

    /**
     * A connection to localhost whose connect, disconnect and usingProxy do nothing. The tests
     * pass it to sendToServer and then expect the store to look as it does after an accepted
     * upload.
     */
    private static HttpURLConnection accepted() throws Exception {
        return new HttpURLConnection(new URL("http://localhost/")) {
            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
    }

    @Test
    public void trackedEventsSurviveRestartAreReadInOrderAndDeletedAfterUpload() throws Exception {
        track("first");
        track("second");

        // Reading only after a restart proves both events were written to the file, not just held
        // by the old dispatcher.
        restart();
        List<JSONObject> events = dispatcher.loadStoredEvents();
        assertEquals(2, events.size());
        assertEquals("first", events.get(0).getString("name"));
        assertEquals("second", events.get(1).getString("name"));
        long firstSeq = EventJson.getSequenceNumber(events.get(0));
        long lastSeq = EventJson.getSequenceNumber(events.get(1));
        // The store assigns consecutive sequence numbers, so two events differ by exactly one.
        assertEquals(firstSeq + 1, lastSeq);

        dispatcher.sendToServer(events, accepted());
        // Draining after the upload lets any store cleanup it queued finish before the store is
        // read again.
        drain();

        // the uploaded events are gone; only the record of the accepted upload is left to send next time
        List<JSONObject> left = dispatcher.loadStoredEvents();
        assertEquals(1, left.size());
        assertEquals("DATE", left.get(0).getString("type"));
        assertEquals(firstSeq, left.get(0).getLong("firstSeq"));
        assertEquals(lastSeq, left.get(0).getLong("lastSeq"));
    }

    @Test
    public void sequenceAndTimestampContinueAfterRestart() throws Exception {
        // The second event is tracked by a fresh dispatcher, so its sequence number, timestamp and
        // session must come from the stored state.
        track("before");
        restart();
        track("after");

        List<JSONObject> events = dispatcher.loadStoredEvents();
        assertEquals(EventJson.getSequenceNumber(events.get(0)) + 1, EventJson.getSequenceNumber(events.get(1)));
        assertTrue(EventJson.getTimestamp(events.get(1)) > EventJson.getTimestamp(events.get(0)));
        assertEquals(EventJson.getSession(events.get(0)), EventJson.getSession(events.get(1)));
    }

    @Test
    public void normalEventsWaitForTheDelayedWrite() throws Exception {
        dispatcher.logEvent("diagnostic", new HashMap<String, Object>());
        drain();
        // After drain the event sits in the pending buffer only; nothing is stored yet.
        assertEquals(0, storedCount());

        // Three seconds of main-looper time runs the delayed write that moves the buffered event
        // into the store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, storedCount());
    }

    @Test
    public void theThousandthEventBecomesTheCountMarkerAndLaterOnesAreDropped() throws Exception {
        Map<String, Object> none = new HashMap<String, Object>();
        // 1005 events exceed the limit: 999 are kept, the thousandth slot becomes a COUNT marker
        // recording 999, and the remaining 6 are dropped.
        for (int i = 0; i < 1005; i++) {
            dispatcher.logEvent("e" + i, none);
        }
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<JSONObject> events = dispatcher.loadStoredEvents();
        assertEquals(1000, events.size());
        JSONObject marker = events.get(999);
        assertEquals("COUNT", marker.getString("type"));
        assertEquals(999, marker.getInt("count"));

        // an accepted upload empties the store, and events are taken again
        dispatcher.sendToServer(events, accepted());
        drain();
        track("again");
        List<JSONObject> left = dispatcher.loadStoredEvents();
        // Two entries remain: whatever the upload itself left first (a DATE record in the test
        // above), then the newly tracked event.
        assertEquals(2, left.size());
        assertEquals("again", left.get(1).getString("name"));
    }

    @Test
    public void anEventStillPendingWhenTheUploadReadsTheStoreStaysStored() throws Exception {
        // Setup runs synchronously here, so Apptimize.core and Apptimize.dispatcher are set when
        // the next line runs.
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setSetupInBackground(false));
        final ExperimentManager manager = Apptimize.core.getDataManager();
        final JSONObject metadata = new JSONObject("{version:1,tests:[{id:10,key:'k',name:'checkout',segments:[{name:'s',"
                + "variants:[{id:100,name:'variant1',index:0,effects:[]}]}]}]}");
        manager.trackEvent(ExperimentData.fromJson(metadata, Apptimize.sdkContext), "e", metadata.toString());
        // Polls for up to 500 × 20 ms = 10 s until the manager holds a snapshot of the metadata
        // just tracked.
        for (int i = 0; i < 500 && manager.getSnapshot() == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The baseline count, taken after the delayed writes have run, so later growth is only the
        // diagnostic event.
        final int stored = Apptimize.dispatcher.loadStoredEvents().size();

        // a diagnostic event waits in memory for the delayed write; the upload reads the store before it
        Apptimize.sdkContext.getEventReporter().record(EventType.MISSING_KEY);
        // Waits up to 2000 × 5 ms = 10 s until the diagnostic is counted as pending, so the upload
        // below is sure to read the store before that event is written.
        for (int i = 0; i < 2000 && Apptimize.dispatcher.pendingCounter.size() == 0; i++) {
            Thread.sleep(5);
        }
        manager.sendPendingEvents();

        // there is no results server: the upload fails, and the event is still there for the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stored + 1, Apptimize.dispatcher.loadStoredEvents().size());
    }

    @Test
    public void aDiagnosticRecordedWhileTheEarlierOnesAreHandedToTheExperimentManagerIsNoFault() throws Exception {
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setSetupInBackground(false));
        final ExperimentManager manager = Apptimize.core.getDataManager();
        final EventRecorder recorder = new EventRecorder();
        // No sink is set yet, so these two events are held by the recorder until setSink replays
        // them.
        recorder.record(EventType.ERROR);
        recorder.record(EventType.VARIABLE_MISMATCH);

        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // setSink runs on its own thread; any throwable from the replay is captured for the
        // assertion below instead of being lost with the thread.
        final Thread replay = new Thread(() -> {
            try {
                recorder.setSink(manager);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        // Holding the manager's monitor makes the replay block when it reaches the manager; the
        // loop spins until the thread is BLOCKED, so the next record happens mid-replay.
        synchronized (manager) {
            // the replay waits at the manager with the first earlier event, while this thread records another
            replay.start();
            while (replay.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            recorder.record(EventType.MISSING_KEY);
        }
        // Waits at most 10 s; a replay that threw leaves its throwable in failure, and assertNull
        // then fails.
        replay.join(10000);
        assertNull(failure.get());
    }
}
