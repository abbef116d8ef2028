/*
 * Records internal events, keeping the first property map seen for each EventType and forwarding
 * it to an ExperimentManager sink. Events recorded before the sink exists are held and replayed
 * when setSink is first called. Helper methods wrap exceptions, messages and tagged log text into
 * property maps and pass them to recordEvent. The sink and the pending map are guarded by this
 * object's monitor, and forwarding to the sink happens outside the lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class EventRecorder {
    private static final String[] STRINGS = {
        decode(""),
        decode("")
    };

    private ExperimentManager sink;
    /**
     * Holds one property map per EventType. A later event of a type already present is dropped by
     * recordEvent, so each type is forwarded at most once per recorder.
     */
    private Map<EventType, Map<String, Object>> pendingEvents = new HashMap<EventType, Map<String, Object>>();

    // Strings are stored masked with a rotating five-value XOR key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask depends only on the position modulo five, so characters 0 and 5 share a
            // mask; since XOR undoes itself, applying decode twice returns the input.
            switch (i % 5) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Only the first call stores a sink. The pending map is copied under the lock and replayed
     * outside it, so a concurrent recordEvent either lands in the copy or sees the new sink, never
     * both.
     */
    public void setSink(ExperimentManager sink) {
        int controlFlag = AppLogger.controlFlag;
        Map<EventType, Map<String, Object>> pending;
        synchronized (this) {
            if (this.sink == null) {
                this.sink = sink;
                pending = new HashMap<EventType, Map<String, Object>>(pendingEvents);
                if (controlFlag != 0) {
                    return;
                }
            } else {
                return;
            }
        }

        for (Map.Entry<EventType, Map<String, Object>> e : pending.entrySet()) {
            sink.trackWithProperties(e.getKey().getName(), e.getValue());
            if (controlFlag != 0) {
                break;
            }
        }
    }

    public void record(EventType eventType) {
        recordEvent(eventType, new HashMap<String, Object>());
    }

    public void recordError(EventType eventType, Exception e) {
        recordEvent(eventType, new ExceptionDetailsMap(this, e));
    }

    public void recordEvent(EventType eventType, Map<String, Object> eventData) {
        // The caller's map is copied, so later changes to eventData don't alter what is stored or
        // forwarded.
        Map<String, Object> properties = new HashMap<String, Object>(eventData);
        ExperimentManager sink;
        synchronized (this) {
            if (!pendingEvents.containsKey(eventType)) {
                pendingEvents.put(eventType, properties);
                // The sink is read inside the same lock as the insert, which pairs this step with
                // setSink's snapshot.
                sink = this.sink;
                if (AppLogger.controlFlag != 0) {
                    return;
                }
            } else {
                return;
            }
        }

        if (sink != null) {
            sink.trackWithProperties(eventType.getName(), properties);
        }
    }

    public void recordMessage(String message) {
        recordEvent(EventType.MESSAGE, new DescriptionMap(this, message));
    }

    public void logVerbose(String tag, String message, String data) {
        logInternal(tag, true, message, data);
    }

    public void logInfo(String tag, String message, String data) {
        logInternal(tag, false, message, data);
    }

    /**
     * Verbose calls also log the message. When FeatureFlags.logPayloads is set, the data is logged
     * before encryption. Non-empty data is passed through CryptoUtils.rsaEncrypt and sent as a
     * TaggedPayload under INTERNAL_LOG, which is kept only once like any other type.
     */
    public void logInternal(String tag, boolean isVerbose, String message, String data) {
        if(isVerbose) {
            AppLogger.logWarningTagged(tag, STRINGS[1] + message);
        }
        if (FeatureFlags.logPayloads) {
            AppLogger.logWarningTagged(tag, STRINGS[0] + data);
        }
        if("".equals(data))
        {
            data = "";
        }
        else
        {
            data = CryptoUtils.rsaEncrypt(data);
        }
        recordEvent(EventType.INTERNAL_LOG, new TaggedPayload(this, message, data));
    }

    /**
     * Creates and initializes an EventContext whose result is discarded, then returns the name
     * ClassNames gives that class for the given context.
     */
    public String describe(SdkContext context) {
        EventContext value = new EventContext(this, null);
        value.initialize(null, "");
        return ClassNames.nameFor(context, EventContext.class);
    }

    public static String getTag() {
        return ClassNames.nameOf(EventContext.class);
    }

    public Object createContext() {
        return new EventContext(this, null);
    }
}
