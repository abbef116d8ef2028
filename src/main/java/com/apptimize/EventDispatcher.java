package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventDispatcher {
    static final String TAG = EventDispatcher.class.getSimpleName();
    public static boolean enabled = false;
    final SdkContext configProvider;
    final EventSender sender;
    final ServerClient client;
    private final Clock clock;
    final StorageProvider database;
    final PendingCounter pendingCounter;
    final long timeOffset;
    private EventSink state;
    private boolean batchMode = false;
    RetryPolicy retryPolicy;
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

    public EventDispatcher(StorageProvider database, Clock clock, ServerClient client, DeferredRegistry registry, SdkContext configProvider, PendingCounter pendingCounter, EventSender sender) {
        this.database = database;
        this.clock = clock;
        this.client = client;
        this.configProvider = configProvider;
        this.pendingCounter = pendingCounter;
        this.sender = sender;
        this.timeOffset = this.configProvider.timeSource().current() - this.configProvider.timeSource().reference();

        try {
            this.retryPolicy = (new RetryPolicyBuilder(this)).method(strings[1], EventDispatcher.class.getDeclaredMethod("", Binding.class, EventPriority.class)).method(strings[3], EventDispatcher.class.getDeclaredMethod("", String.class)).build(configProvider.eventStore());
        } catch (NoSuchMethodException e) {
            AppLogger.logErrorTaggedWithThrowable(TAG, strings[2], e);
        }

        this.state = this.createState();
        registry.attach(this);
    }

    public synchronized void trackUserId(String userId) {
        this.state.trackUserId(userId);
    }

    public synchronized void sendNow() {
        this.state.sendNow();
    }

    public void scheduleFlush() {
        this.state.scheduleFlush();
    }

    public void reset() {
        this.state.reset();
    }

    protected synchronized void handleResult(Binding<?, ?> event, EventPriority type) {
        this.batchMode = event.kind() == EventKeys.BATCH;
        this.deliver(event, type);
    }

    protected synchronized void trackEvent(String name, EventAttributes attributes, Map<String, Object> properties) {
        this.enqueue(EventRequest.create().name(name).attributes(attributes).properties(properties), EventPriority.PRIMARY);
    }

    protected synchronized void logEvent(String name, Map<String, Object> properties) {
        this.enqueue(AttributedPayload.create().name(name).properties(properties), EventPriority.SECONDARY);
    }

    protected synchronized void addItem(Id item) {
        this.enqueue(RangeRequest.create().key(item.value()).item(item), EventPriority.PRIMARY);
    }

    protected synchronized void sendSnapshot() {
        this.enqueue(PlainRequest.create(), EventPriority.SECONDARY);
    }

    protected synchronized void sendHeartbeat() {
        this.enqueue(EmptyPayload.createEmpty(), EventPriority.PRIMARY);
    }

    protected synchronized void sendBatch(int count, Set<Long> ids, List<Id> items) {
        this.enqueue(FilterRequest.create().count(count).ids(ids).items(items), EventPriority.PRIMARY);
    }

    protected synchronized void sendUpdate(Set<Long> ids, List<Id> items) {
        this.enqueue(IdListRequest.create().ids(ids).items(items).timestamp(this.clock.timestamp(TimeBase.current())), EventPriority.PRIMARY);
    }

    protected synchronized void sendMessages(List<VersionMatcher> messages) {
        if(this.batchMode) {
            AppLogger.logDebug(TAG, strings[0]);
            if(Flags.mode == 0) {
                return;
            }
        }

        this.enqueue(ListFilterRequest.create().items(messages), EventPriority.SECONDARY);
    }

    protected synchronized void onMessages(List<VersionMatcher> messages) {
    }

    protected synchronized void dispatch(Binding<?, ?> event, EventPriority type) {
        if(!this.state.isDisabled()) {
            this.applyTiming(event, event.currentTime(), event.referenceTime());
            this.handleResult(event, type);
        }
    }

    protected synchronized List<JSONObject> loadStoredEvents() {
        this.configProvider.eventStore().prepare();
        this.pendingCounter.clear();
        List events = new ArrayList();
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            StoreReader reader = this.database.get().openReader();

            try {
                events = reader.readAll();
                reader.finish();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return events;
    }

    protected synchronized boolean hasPendingEvents() {
        return !this.configProvider.eventStore().isEnabled()?false:this.countPendingEvents() != 0;
    }

    protected synchronized int countPendingEvents() {
        this.configProvider.eventStore().prepare();
        int count = 0;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        try {
            StoreReader reader = this.database.get().openReader();

            try {
                count = reader.count();
                reader.finish();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        return count + this.pendingCounter.count();
    }

    protected synchronized void sendToServer(List<JSONObject> events, HttpURLConnection connection) {
        this.state.sendToServer(events, connection);
    }

    private synchronized void deliver(Binding<?, ?> event, EventPriority type) {
        this.state.handle(event, type);
    }

    private synchronized void enqueue(Binding<?, ?> event, EventPriority type) {
        if(!this.state.isDisabled()) {
            this.stampTiming(event);
            this.handleResult(event, type);
        }
    }

    private synchronized void stampTiming(Binding<?, ?> event) {
        this.applyTiming(event, this.configProvider.timeSource().current(), this.configProvider.timeSource().reference());
    }

    private synchronized void applyTiming(Binding<?, ?> event, long currentTime, long referenceTime) {
        this.setTimes(event, currentTime, referenceTime);
        this.stampClock(event);
    }

    private synchronized void stampClock(Binding<?, ?> event) {
        event.setTimestamp(this.clock.timestamp(TimeBase.current()));
    }

    private synchronized void setTimes(Binding<?, ?> event, long currentTime, long referenceTime) {
        event.setCurrentTime(currentTime);
        event.setReferenceTime(referenceTime);
        event.setOffset(this.timeOffset);
    }

    private EventSink createState() {
        return new EventQueue(this);
    }
}
