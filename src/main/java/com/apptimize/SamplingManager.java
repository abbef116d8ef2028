package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Chooses the sampling level for this install from its UUID and the level stored in a file.
 */
public class SamplingManager {
    private static final String TAG = SamplingManager.class.getSimpleName();

    private static SamplingLevel state = SamplingLevel.INITIAL;
    private static SamplingLevel lastState = SamplingLevel.INITIAL;

    private static final String[] C;

    static {
        String[] strings = new String[] { "-S|\u0013J]\u0018!^Mr\u0004d[mX#_\u00192\u0017#J]", "1C\u00069Y\n9X\b5Y\nl\u0010?a[c", "0CD<\u001f+IV.D=p\u0016>", "(I\nl", "/E\n:\u0015>" };
        // strings are stored masked and unmasked once at class load
        for (int i = 0; i < strings.length; i++) {
            char[] chars = strings[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            strings[i] = new String(chars).intern();
        }
        C = strings;
    }

    public static void refresh(Context context, String apptimizeUUID, SamplingDecision samplingDecision) {
    int controlFlag = Apptimize.D;
        state = SamplingLevel.DEFAULT;
        loadState(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(apptimizeUUID);
        } catch (Exception ex) {
            return;
        }
        decide:
        {
            if (samplingDecision.isFullEnabled() && isInSample(uuid, SamplingLevel.FULL)) {
                state = SamplingLevel.FULL;
                if (controlFlag == 0) {
                    break decide;
                }
            }
            if (samplingDecision.isPartialEnabled() && isInSample(uuid, SamplingLevel.PARTIAL)) {
                state = SamplingLevel.PARTIAL;
                if (controlFlag == 0) {
                    break decide;
                }
            }
            if (!samplingDecision.isHighDisabled() && isInSample(uuid, SamplingLevel.HIGH)) {
                state = SamplingLevel.HIGH;
            }
        }

        AppLogger.logDebugConsole(TAG, C[0] + state.getValue());
    }

    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isPartialState() {
        return state == SamplingLevel.PARTIAL;
    }

    public static boolean isFullState() {
        return state == SamplingLevel.FULL;
    }

    public static boolean isHighState() {
        return state == SamplingLevel.HIGH;
    }

    private static boolean isInSample(UUID apptimizeUUID, SamplingLevel targetLevel) {
        if (lastState == targetLevel) {
            return true;
        }
        // maps the low 28 bits of the UUID onto [0, 1]
        double doubleValue = (apptimizeUUID.getLeastSignificantBits() & 0x0FFFFFFF) / (double) 0x0FFFFFFF;
        return doubleValue < targetLevel.getFraction();
    }

    private static void loadState(Context context) {
    int controlFlag = Apptimize.D;
        lastState = SamplingLevel.DEFAULT;
        long lastStateNum = lastState.getValue();

        String content;
        if ((content = DeviceIdentity.readFile(new File(C[4], C[3]))) != null) {
            try {
                lastStateNum = Long.parseLong(content);
            } catch (Exception e) {
                AppLogger.logDebugConsoleWithThrowable(TAG, C[2] + content, e);
            }
        }

        SamplingLevel[] levels;
        int count = (levels = SamplingLevel.values()).length;

        for (int i = 0; i < count; ++i) {
            SamplingLevel thisState;
            if ((thisState = levels[i]).getValue() == lastStateNum) {
                lastState = thisState;
                if (controlFlag == 0) {
                    break;
                }
            }

            if (controlFlag != 0) {
                break;
            }
        }

        if (content != null) {
            AppLogger.logDebugConsole(TAG, C[1] + lastState.getValue());
        }

    }
}
