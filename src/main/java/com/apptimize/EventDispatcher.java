/*
 * Accepts tracking calls such as events, logs, snapshots, heartbeats and ID or filter updates.
 * Each request is stamped with start, end and offset times plus a clock timestamp, then handed
 * with a priority to an EventSink, which is an EventQueue created in the constructor. Requests go
 * through enqueue or dispatch, and both drop the request once the sink reports it is stopped.
 * Flush, stop and server responses are forwarded to the same sink. Most methods synchronize on the
 * dispatcher, and pending counts add stored rows to the in-memory PendingCounter.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventDispatcher implements SyncTarget {
    static final String TAG = EventDispatcher.class.getSimpleName();
    public static boolean enabled = false;
    final SdkContext configProvider;
    final SerialExecutor sender;
    final ServerClient client;
    private final Clock clock;
    final StorageProvider database;
    final PendingCounter pendingCounter;
    /**
     * Fixed at construction as clock now() minus reference(); for example, 5000 minus 3000 gives
     * 2000. setTimes attaches this same value to every request.
     */
    final long timeOffset;
    private EventSink state;
    /**
     * Overwritten by every handleResult call, so it reflects only whether the most recently
     * handled request had the BATCH config.
     */
    private boolean batchMode = false;
    MethodBinding methodBinding;
    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded once on class load.
    static {
        String[] encoded = new String[]{"", "", "", ""};
        char[] key = new char[]{44, 52, 119, 66, 77};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] ^= key[j % key.length];
            }
            strings[i] = new String(chars).intern();
        }
    }

    public EventDispatcher(StorageProvider database, Clock clock, ServerClient client, DeferredRegistry registry, SdkContext configProvider, PendingCounter pendingCounter, SerialExecutor sender) {
        this.database = database;
        this.clock = clock;
        this.client = client;
        this.configProvider = configProvider;
        this.pendingCounter = pendingCounter;
        // Settings are given the same PendingCounter instance that this class clears and adds to
        // its counts.
        this.configProvider.getSettings().setPendingEvents(pendingCounter);
        this.sender = sender;
        this.timeOffset = this.configProvider.getClock().now() - this.configProvider.getClock().reference();

        try {
            // If either method lookup throws NoSuchMethodException, the error is logged,
            // methodBinding stays null and construction carries on.
            this.methodBinding = (new BindingBuilder(this)).registerMethod(strings[1], EventDispatcher.class.getDeclaredMethod("", RequestBuilder.class, EventPriority.class)).registerMethod(strings[3], EventDispatcher.class.getDeclaredMethod("", String.class)).build(configProvider.getSettings());
        } catch (NoSuchMethodException e) {
            AppLogger.logErrorTaggedWithThrowable(TAG, strings[2], e);
        }

        // The sink is created before registry.attach, so it already exists when the dispatcher is
        // handed to the registry.
        this.state = this.createState();
        registry.attach(this);
    }

    public synchronized void trackUserId(String userId) {
        this.state.submitSession(userId);
    }

    public synchronized void onForeground() {
        this.state.releaseFlush();
    }

    public void onBackground() {
        this.state.flush();
    }

    public void reset() {
        this.state.stop();
    }

    protected synchronized void handleResult(RequestBuilder<?, ?> event, EventPriority type) {
        // batchMode is updated before delivery, so sendMessages sees the mode of the request
        // handled just before it.
        this.batchMode = event.getConfig() == EventKeys.BATCH;
        this.deliver(event, type);
    }

    protected synchronized void trackEvent(String name, EventAttributes attributes, Map<String, Object> properties) {
        this.enqueue(EventRequest.create().name(name).attributes(attributes).properties(properties), EventPriority.IMMEDIATE);
    }

    protected synchronized void logEvent(String name, Map<String, Object> properties) {
        this.enqueue(AttributedPayload.create().setTag(name).setProperties(properties), EventPriority.NORMAL);
    }

    protected synchronized void addItem(Id item) {
        this.enqueue(RangeRequest.create().setRangeStart(item.value()).setRangeFilter(item), EventPriority.IMMEDIATE);
    }

    protected synchronized void sendSnapshot() {
        this.enqueue(PlainRequest.create(), EventPriority.NORMAL);
    }

    protected synchronized void sendHeartbeat() {
        this.enqueue(EmptyPayload.createEmpty(), EventPriority.IMMEDIATE);
    }

    protected synchronized void sendBatch(int count, Set<Long> ids, List<Id> items) {
        this.enqueue(FilterRequest.create().setItemLimit(count).setIds(ids).setFilters(items), EventPriority.IMMEDIATE);
    }

    protected synchronized void sendUpdate(Set<Long> ids, List<Id> items) {
        this.enqueue(IdListRequest.create().setIds(ids).setFilters(items).setTimeZoneStamp(this.clock.timestamp(TimeBase.current())), EventPriority.IMMEDIATE);
    }

    protected synchronized void sendMessages(List<PathStep> messages) {
        // While in batch mode the call is logged; when Flags.mode is 0 the messages are dropped,
        // and otherwise they are still enqueued.
        if(this.batchMode) {
            AppLogger.logDebug(TAG, strings[0]);
            if(Flags.mode == 0) {
                return;
            }
        }

        this.enqueue(ListFilterRequest.create().setFilters(messages), EventPriority.NORMAL);
    }

    protected synchronized void onMessages(List<PathStep> messages) {
    }

    /**
     * Unlike enqueue, this keeps the request's own start and end times instead of reading the
     * clock, then re-stamps them along with the offset and the clock timestamp.
     */
    protected synchronized void dispatch(RequestBuilder<?, ?> event, EventPriority type) {
        if(!this.state.isStopped()) {
            this.applyTiming(event, event.getStartTime(), event.getEndTime());
            this.handleResult(event, type);
        }
    }

    protected synchronized List<JSONObject> loadStoredEvents() {
        this.configProvider.getSettings().prepare();
        // The in-memory pending count is reset each time stored events are loaded.
        this.pendingCounter.clear();
        List events = new ArrayList();
        // allowThreadDiskWrites returns the previous policy, and the outer finally restores it
        // even if opening or reading throws. The reader is always closed, but it is marked
        // successful only after readAll returns.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            StoreReader reader = this.database.get().openReader();

            try {
                events = reader.readAll();
                reader.markSuccessful();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return events;
    }

    protected synchronized boolean hasPendingEvents() {
        // Returns false whenever settings are disabled, without touching storage; otherwise it
        // returns true for any nonzero total.
        return !this.configProvider.getSettings().isEnabled()?false:this.countPendingEvents() != 0;
    }

    protected synchronized int countPendingEvents() {
        this.configProvider.getSettings().prepare();
        int count = 0;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            StoreReader reader = this.database.get().openReader();

            try {
                count = reader.count();
                reader.markSuccessful();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // The total is stored rows plus in-memory pending items; for example, 3 stored plus 2
        // pending gives 5.
        return count + this.pendingCounter.size();
    }

    protected synchronized void sendToServer(List<JSONObject> events, HttpURLConnection connection) {
        this.state.submitResponse(events, connection);
    }

    private synchronized void deliver(RequestBuilder<?, ?> event, EventPriority type) {
        this.state.submitEvent(event, type);
    }

    private synchronized void enqueue(RequestBuilder<?, ?> event, EventPriority type) {
        // A stopped sink means the request is silently discarded before any stamping.
        if(!this.state.isStopped()) {
            this.stampTiming(event);
            this.handleResult(event, type);
        }
    }

    synchronized void stampTiming(RequestBuilder<?, ?> event) {
        // On the enqueue path the start time is the current now() and the end time is the current
        // reference().
        this.applyTiming(event, this.configProvider.getClock().now(), this.configProvider.getClock().reference());
    }

    private synchronized void applyTiming(RequestBuilder<?, ?> event, long currentTime, long referenceTime) {
        this.setTimes(event, currentTime, referenceTime);
        this.stampClock(event);
    }

    synchronized void stampClock(RequestBuilder<?, ?> event) {
        event.setParams(this.clock.timestamp(TimeBase.current()));
    }

    private synchronized void setTimes(RequestBuilder<?, ?> event, long currentTime, long referenceTime) {
        event.setStartTime(currentTime);
        event.setEndTime(referenceTime);
        event.setTimeOffset(this.timeOffset);
    }

    private EventSink createState() {
        return new EventQueue(this);
    }

    @Override
    public long getTimestamp() {
        // Returns the pending-event count widened to long, not a time value, and it reads storage
        // on each call.
        return this.countPendingEvents();
    }

    @Override
    public void onRequestHandled() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
