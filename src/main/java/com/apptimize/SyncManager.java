/*
 * Connects the SDK to a dashboard server through the StateMachine transport. Messages from the
 * server arrive in handleMessage, which picks a handler by the message's type string and passes
 * the work to the experiment manager, the metadata loader, the command delegate or the transport.
 * The send methods build outgoing payloads. Some go straight to the transport, and others go
 * through sendOrQueue and wait in a small outbox until one particular server message turns on
 * flushing and drains it. The shutdown, paused and enabled flags together decide whether the
 * transport may be started, and each of their setters is synchronized.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager implements ServerClient.Target {
    static final String TAG;
    /**
     * Every message key, type name and log text the class uses is looked up here by a fixed index.
     * TAG is assigned after this table in the same static block.
     */
    private static final String[] STRINGS;

    // decodes the obfuscated string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each character is XORed with one of five masks chosen by its position modulo 5, so
            // positions 0, 5 and 10 share a mask. For example, position 7 gives 7 % 5 = 2, which
            // selects 96. An empty entry yields an empty string.
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            // Each result is interned before it is stored in the table.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
        TAG = SyncManager.class.getSimpleName();
    }

    private final ExperimentManager experimentManager;
    private final MetadataLoader metadataLoader;
    final String appKey;
    final StateMachine transport;
    /**
     * Holds events from sendOrQueue while flushing is false. It is built with a size of 10, and
     * drainQueue is the only method here that empties it.
     */
    private final RingBuffer<JSONObject> outbox = new RingBuffer<>(10);
    private boolean paused = false;
    /**
     * Only setFlushing(true) writes this field, so once the draining message has arrived,
     * sendOrQueue always sends directly.
     */
    private boolean flushing = false;
    // true while the app is in the background, as before its first activity starts: the dashboard connection stays closed
    private boolean enabled = true;
    /**
     * Once true, neither flushPending nor flushQueue will start the transport again, and nothing
     * here clears it.
     */
    private boolean shutdown = false;
    CommandDelegate commandDelegate;
    SdkContext sdkContext;
    final String appVersion;
    final String userId;
    /**
     * When set, the loops in drainQueue, sendSamples, sendKeys and sendVariables stop after their
     * first item, and sendSamples also accepts candidates that have no test id.
     */
    public static boolean testMode = false;

    public SyncManager(String appKey, String userId, String appVersion,
                       String apiHost,
                       Attempter attempter,
                       ExperimentManager experimentManager,
                       MetadataLoader metadataLoader,
                       SdkContext sdkContext,
                       boolean paused) {
        this.appKey = appKey;
        this.userId = userId;
        this.appVersion = appVersion;
        this.transport = new StateMachine(apiHost, attempter, new TransportListener(this), sdkContext);
        this.experimentManager = experimentManager;
        this.metadataLoader = metadataLoader;
        this.sdkContext = sdkContext;
        this.paused = paused;
        experimentManager.addExperimentListener(new SyncManagerForwarder(this));
    }

    public synchronized void flushPending() {
        // The transport starts only when shutdown is false, paused is false and enabled is false.
        // For example, paused=false with enabled=true returns without starting it.
        if (shutdown || paused || enabled) return;
        transport.start();
    }

    private synchronized void setFlushing(boolean flushing) {
        this.flushing = flushing;
    }

    private synchronized boolean isFlushing() {
        return this.flushing;
    }

    public void attach(AppStateObservable experimentManagerRegistry) {
        experimentManagerRegistry.addCallback(new RegistryListener(this));
    }

    public void setDelegate(CommandDelegate callback) {
        this.commandDelegate = callback;
    }

    /**
     * Unlike setPaused, this method has no same-value check, so every call issues either a stop or
     * a start attempt. Passing false goes through flushQueue, which still honours the shutdown and
     * paused flags.
     */
    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            stopUploads();
        } else {
            flushQueue();
        }
    }

    public synchronized void setPaused(boolean pause) {
        // Repeating the current value returns early, so no stop or start is issued.
        if (this.paused == pause) return;
        this.paused = pause;
        if (pause) {
            stopUploads();
        } else {
            flushQueue();
        }
    }

    public synchronized void shutdown() {
        this.shutdown = true;
        stopUploads();
    }

    /**
     * It is called only from synchronized methods, so the stop happens under the same lock that
     * guards the flags.
     */
    private void stopUploads() {
        transport.stop();
    }

    private synchronized void flushQueue() {
        if (shutdown || paused || enabled) return;
        transport.start();
    }

    //* messages from the server
    public void handleMessage(JSONObject data, SdkContext context) {
        // The message type is read from a fixed key, and every branch below compares it with one
        // entry of the table.
        String msg = data.optString(STRINGS[13]);
        if (msg == null) {
            AppLogger.logError(TAG, STRINGS[40]);
            transport.reset();
        } else if (msg.equals(STRINGS[19])) {
            experimentManager.flush();
            if (commandDelegate != null) {
                commandDelegate.reset();
            }
        } else if (msg.equals(STRINGS[35])) {
            logMessage(data);
        } else if (msg.equals(STRINGS[25])) {
            rejectMessage(data);
        } else if (msg.equals(STRINGS[38])) {
            resumeDispatch();
        } else if (msg.equals(STRINGS[22])) {
            // nothing to do for this message
        } else if (msg.equals(STRINGS[17])) {
            metadataLoader.syncNow();
        } else if (msg.equals(STRINGS[32])) {
            if (commandDelegate == null) {
                AppLogger.logWarningConsole(TAG, STRINGS[16]);
            } else {
                commandDelegate.handleCommand(data);
            }
        } else if (msg.equals(STRINGS[10])) {
            if (commandDelegate == null) {
                AppLogger.logWarningConsole(TAG, STRINGS[36]);
            } else {
                commandDelegate.handleUpdate(data);
            }
        } else if (msg.equals(STRINGS[11])) {
            if (commandDelegate == null) {
                AppLogger.logWarningConsole(TAG, STRINGS[26]);
            } else {
                commandDelegate.handleChange(data);
            }
        } else if (msg.equals(STRINGS[15])) {
            if (commandDelegate == null) {
                AppLogger.logWarningConsole(TAG, STRINGS[21]);
            } else {
                commandDelegate.handleState(data);
            }
        } else if (msg.equals(STRINGS[24])) {
            if (commandDelegate == null) {
                AppLogger.logWarningConsole(TAG, STRINGS[28]);
            } else {
                commandDelegate.handleRestore(data);
                commandDelegate.reset();
            }
        } else if (msg.equals(STRINGS[8])) {
            // Flushing is set before the drain, so from this point sendOrQueue hands events
            // straight to enqueue instead of adding them to the outbox.
            setFlushing(true);
            LogSink.open();
            drainQueue();
        } else if (msg.equals(STRINGS[9])) {
            if (commandDelegate == null) {
                AppLogger.logWarningConsole(TAG, STRINGS[30]);
            } else {
                commandDelegate.handleTag(data);
            }
        } else if (msg.equals(STRINGS[29])) {
            try {
                // The view is tracked first. The candidates are then sent together with an Element
                // built from the experiment manager's current config, attributes, flags, history
                // and environment keys, using Origin.DEFAULT and -1. A JSON or experiment failure
                // is only logged.
                ExperimentData result = ExperimentData.fromJson(data.getJSONObject(STRINGS[37]), context);
                experimentManager.trackView(result);
                sendSamples(result.getCandidates(), new Element(this.experimentManager.getConfig(), this.experimentManager.getUserAttributes(), this.experimentManager.getDeviceAttributes(),
                        this.experimentManager.getFeatureFlags(), this.experimentManager.getEventHistory(), this.experimentManager.getEnvironmentKeys(), Origin.DEFAULT, -1));
            } catch (ExperimentException e) {
                AppLogger.logWarningConsoleWithThrowable(TAG, STRINGS[31], e);
            } catch (JSONException e) {
                AppLogger.logWarningConsoleWithThrowable(TAG, STRINGS[12], e);
            }
        } else if (msg.equals(STRINGS[14])) {
            sendKeys();
        } else if (msg.equals(STRINGS[41])) {
            // optInt returns 0 when the key is missing, so that case falls through to the reset
            // branch. Only code 8 shuts this manager down.
            int code = data.optInt(STRINGS[34]);
            if (code == 8) {
                shutdown();
                String text = "";
                // The transport's version is added to the error text only when it differs from the
                // value in table entry 33.
                if (!STRINGS[33].equals(transport.getVersion())) {
                    text = STRINGS[39] + transport.getVersion();
                }
                AppLogger.logErrorTaggedConsole(TAG, STRINGS[23] + text + STRINGS[20]);
            } else {
                AppLogger.logWarningTaggedConsole(TAG, STRINGS[27] + data);
                transport.reset();
            }
        } else {
            // An unrecognised type is logged together with the whole message, and the transport is
            // reset.
            AppLogger.logWarningTaggedConsole(TAG, STRINGS[18] + data);
            transport.reset();
        }
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public void enqueue(JSONObject event) {
        // The event is wrapped under a fixed key in a new envelope that carries a fixed type, and
        // the envelope is sent at once. A JSON failure is logged and the event is dropped.
        JSONObject data = new JSONObject();
        try {
            data.put(STRINGS[45], STRINGS[43]);
            data.put(STRINGS[44], event);
            transport.send(data);
        } catch (JSONException e) {
            AppLogger.logErrorWithThrowable(TAG, STRINGS[42], e);
        }
    }

    /**
     * This method is synchronized, and it re-enters the lock through isFlushing. Before the
     * draining message arrives, events wait in the outbox. After it, they go out through enqueue.
     */
    public synchronized void sendOrQueue(JSONObject event) {
        if (isFlushing()) {
            enqueue(event);
        } else {
            outbox.add(event);
        }
    }

    private void drainQueue() {
        // Each drained event goes out through the same envelope as any other. In testMode the loop
        // stops after sending the first one.
        for (JSONObject ev : outbox.drain()) {
            enqueue(ev);
            if (testMode) break;
        }
    }

    public void logMessage(JSONObject data) {
        try {
            // getString throws when the text key is missing, and that case is logged as an error
            // instead of printing a line.
            String logMessage = data.getString(STRINGS[68]);
            String prefix = STRINGS[67];
            AppLogger.logInfoTaggedConsole(TAG, prefix + logMessage);
        } catch (JSONException e) {
            AppLogger.logErrorWithThrowable(TAG, STRINGS[66], e);
        }
    }

    private void rejectMessage(JSONObject data) {
        throw new UnsupportedOperationException(STRINGS[46]);
    }

    private void resumeDispatch() {
        experimentManager.flush();
    }

    //* messages outgoing from SDK

    public void sendEvent(String name, EventAttributes attributes, Map<String, Object> data) {
        // This payload goes straight to enqueue and never waits in the outbox. The map is copied
        // into a JSONObject under its own key.
        try {
            JSONObject payload = new JSONObject();

            payload.put(STRINGS[53], STRINGS[55]);
            payload.put(STRINGS[52], name);
            payload.put(STRINGS[51], attributes.getKey());
            payload.put(STRINGS[56], new JSONObject(data));

            enqueue(payload);
        } catch (JSONException e) {
            AppLogger.logError(TAG, STRINGS[54]);
        }
    }

    public void sendAction(String actionName) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[7], STRINGS[6]);
            payload.put(STRINGS[4], actionName);
            // Going through sendOrQueue means the action sits in the outbox until flushing has
            // begun.
            sendOrQueue(payload);
        } catch (JSONException e) {
            AppLogger.logError(TAG, STRINGS[5]);
        }
    }

    public void sendParticipation(long variantId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[64], STRINGS[63]);
            payload.put(STRINGS[62], variantId);
            sendOrQueue(payload);
            // This record is made once the payload has been handed to sendOrQueue, even if the
            // payload was only queued.
            Assertions.record(STRINGS[61]);
        } catch (JSONException e) {
            AppLogger.logError(TAG, STRINGS[65]);
        }
    }

    public void sendSamples(List<Candidate> records, Element element) {
        try {
            JSONObject data = new JSONObject();
            data.put(STRINGS[57], STRINGS[58]);
            JSONArray details = new JSONArray();
            for (Candidate record : records) {
                Long code = record.getTestId();
                // A candidate without a test id is skipped unless testMode is on. In testMode only
                // the first candidate reaching this point is kept.
                if (code != null || testMode) {
                    details.put(new SampleEntry(this, code, record, element));
                    if (testMode) break;
                }
            }
            data.put(STRINGS[60], details);
            enqueue(data);
        } catch (JSONException e) {
            AppLogger.logError(TAG, STRINGS[59]);
        }
    }

    public void sendKeys() {
        try {
            JSONObject data = new JSONObject();
            data.put(STRINGS[2], STRINGS[1]);

            JSONArray sk = new JSONArray();
            // Only the names of the feature flags are sent, not their values. The payload goes to
            // transport.send directly, without the envelope that enqueue adds.
            Map<String, ?> featureFlags = experimentManager.getFeatureFlags();

            for (String featureFlag : featureFlags.keySet()) {
                sk.put(featureFlag);
                if (testMode) break;
            }
            data.put(STRINGS[0], sk);
            transport.send(data);
        } catch (JSONException e) {
            AppLogger.logError(TAG, STRINGS[3]);
        }
    }

    @SuppressWarnings("unchecked")
    public void sendVariables() {
        try {
            JSONObject outerObject = new JSONObject();
            outerObject.put(STRINGS[50], STRINGS[49]);
            JSONArray details = new JSONArray();

            Map<?, ?> allVars = VariableRegistry.getAll();
            // Each value of the registry map is treated as a list of ApptimizeVar, which is the
            // unchecked cast the annotation covers. In testMode both loops break, so at most one
            // variable is sent in total.
            for (Object typeList : allVars.values()) {
                for (ApptimizeVar var : (List<ApptimizeVar>) typeList) {
                    String currentValue = VariableHelper.getCurrentValue(var);
                    Object defaultValue = VariableHelper.getDefaultValue(var);

                    details.put(new VariableEntry(this, var, currentValue, defaultValue));
                    if (testMode) break;
                }
                if (testMode) break;
            }
            outerObject.put(STRINGS[48], details);
            // Like sendKeys, this sends the payload directly on the transport, bypassing both the
            // envelope and the outbox.
            transport.send(outerObject);
        } catch (JSONException e) {
            AppLogger.logError(TAG, STRINGS[47]);
        }
    }
}
