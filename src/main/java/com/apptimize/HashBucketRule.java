/*
 * A targeting rule made of trigger filters, segment defaults, audience rules and actions, which
 * also turns its filters plus a salt into a bucket score. fromJson and toJson read and write these
 * parts under keys from STRINGS, with segment and audience sharing the rule's own JSON object.
 * bucket feeds one digest per filter, in list order, into an outer digest and reduces the last
 * four bytes to a 30-bit score, returning null on empty filters or any failure. As a TargetingNode
 * its children are its actions, and matching is left to the given Criteria.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class HashBucketRule implements Targetable, TargetingNode {
    
    /**
     * Tag passed to every log call in this class.
     */
    private static final String TAG = HashBucketRule.class.getSimpleName();

    // Encoded string constants, decoded when the class loads
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };
    
    /**
     * Order matters: buildDigestInput feeds each filter's digest into the outer digest in this
     * order, so reordering changes every score.
     */
    private final List<Trigger> filters;
    private final ExperimentRuleSet audience;
    private final ExperimentDefaults segment;
    private final List<Action> actions;

    private HashBucketRule(final List<Trigger> filters, final ExperimentDefaults segment,
            final ExperimentRuleSet audience, final List<Action> actions) {
        this.filters = Collections.unmodifiableList(filters);
        this.segment = segment;
        this.audience = audience;
        this.actions = Collections.unmodifiableList(actions);
    }

    /**
     * Absent filter or action arrays give empty lists, but each element present must be a JSON
     * object or getJSONObject throws.
     */
    @SneakyThrows
    public static HashBucketRule fromJson(final JSONObject json, final SdkContext ctx) {
        final List<Trigger> filters = new ArrayList<>();
        final JSONArray jsonFilters = json.optJSONArray(STRINGS[1]);
        if (jsonFilters != null) {
            for (int i = 0; i < jsonFilters.length(); i++) {
                filters.add(Trigger.fromJson(jsonFilters.getJSONObject(i)));
            }
        }

        // Segment and audience are parsed from the whole rule object, not from nested objects.
        final ExperimentDefaults segment = ExperimentDefaults.fromJson(json, ctx);

        final ExperimentRuleSet audience = ExperimentRuleSet.parse(json, ctx);

        final List<Action> actions = new ArrayList<>();
        final JSONArray jsonActions = json.optJSONArray(STRINGS[0]);
        if (jsonActions != null) {
            for (int i = 0; i < jsonActions.length(); i++) {
                actions.add(Action.fromJson(jsonActions.getJSONObject(i), ctx));
            }
        }

        return new HashBucketRule(filters, segment, audience, actions);
    }

    @SneakyThrows
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        // Empty filter and action lists are left out of the output entirely.
        if (!filters.isEmpty()) {
            final JSONArray jsonFilters = new JSONArray();
            for (Trigger f : filters) {
                jsonFilters.put(f.toJson());
            }
            json.put(STRINGS[10], jsonFilters);
        }

        // Segment and audience write their fields straight into this same object.
        this.segment.writeTo(json);
        this.audience.writeTo(json);

        if (!actions.isEmpty()) {
            final JSONArray jsonActions = new JSONArray();
            for (Action a : actions) {
                jsonActions.put(a.toJson());
            }
            json.put(STRINGS[9], jsonActions);
        }

        return json;
    }

    /**
     * A non-null usersalt takes precedence; otherwise salt is parsed as hex, so it must then be
     * non-null with an even number of hex digits.
     */
    public Integer bucket(final String salt, final String usersalt) {
        if (filters.isEmpty()) {
            AppLogger.logDebugTagged(TAG, STRINGS[16]);
            return null;
        }

        try {
            // The named algorithm must exist on the platform, otherwise NoSuchAlgorithmException
            // is logged and null returned.
            MessageDigest outDigest = MessageDigest.getInstance(STRINGS[12]);

            String inputStr = null;
            if (usersalt != null) {
                inputStr = buildDigestInput(STRINGS[13], usersalt.getBytes(STRINGS[15]), outDigest);
            }
            else {
                inputStr = buildDigestInput(salt, hexToBytes(salt), outDigest);
            }

            // digest() also resets outDigest, so each call to bucket starts fresh.
            final byte[] hash = outDigest.digest();
            // Reads the last four bytes big-endian and keeps the low 30 bits, giving a
            // non-negative score from 0 to 1073741823. Example: trailing bytes 12 34 56 78 give
            // 0x12345678 unchanged, while FF FF FF FF gives 0x3FFFFFFF.
            final int offset = hash.length - 4;
            final int score = ((hash[offset + 3] & 0xFF) << 0
                    | (hash[offset + 2] & 0xFF) << 8 | (hash[offset + 1] & 0xFF) << 16
                    | (hash[offset + 0] & 0xFF) << 24) & 0x3FFFFFFF;
            AppLogger.logDebugTagged(TAG, STRINGS[20] + inputStr + STRINGS[18] + String.valueOf(score));
            return score;
        } catch (final NoSuchAlgorithmException ex) {
            AppLogger.logErrorWithThrowable(TAG, STRINGS[19], ex);
            return null;
        } catch (final UnsupportedEncodingException ex) {
            AppLogger.logErrorWithThrowable(TAG, STRINGS[11], ex);
            return null;
        } catch (final IllegalArgumentException ex) {
            AppLogger.logDebugTagged(TAG, STRINGS[17] + ex.getMessage());
            return null;
        } catch (final ExperimentException ex) {
            AppLogger.logDebugTagged(TAG, STRINGS[14] + ex.getMessage());
            return null;
        }
    }

    /**
     * Builds the input string for the hash bucket rule from its filters. For event triggers,
     * the event name is digested and appended; for JsonPairSerializer filters, the given salt
     * bytes are digested and the given salt string is appended. Each per-filter digest is fed
     * into outDigest.
     */
    private String buildDigestInput(final String saltText, final byte[] saltBytes,
                                           final MessageDigest outDigest)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, ExperimentException {
        // inputStr only describes what was hashed, for the debug log in bucket.
        String inputStr = "";
        // digest() resets perFilterDigest, so each filter's digest covers only that filter's
        // bytes. Every JsonPairSerializer filter hashes the same saltBytes.
        final MessageDigest perFilterDigest = MessageDigest.getInstance(STRINGS[6]);
        for (final Trigger f : filters) {
            if (f instanceof EventTrigger) {
                final EventTrigger eventTrigger = (EventTrigger) f;
                final String name = eventTrigger.getName();
                perFilterDigest.update(name.getBytes(STRINGS[2]));
                outDigest.update(perFilterDigest.digest());
                inputStr += name + STRINGS[3];
            } else if (f instanceof JsonPairSerializer) {
                perFilterDigest.update(saltBytes);
                outDigest.update(perFilterDigest.digest());
                inputStr += saltText + STRINGS[5];
            } else {
                // Any other Trigger type aborts the whole bucket computation.
                throw new ExperimentException(STRINGS[4] + f);
            }
        }
        return inputStr;
    }

    /**
     * Each pair of hex digits becomes one byte, high nibble first, in either letter case. Example:
     * "a3" gives 10 * 16 + 3 = 163, stored as byte -93.
     */
    private static byte[] hexToBytes(String salt) {
        salt = salt.replace("", "");
        final int len = salt.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException(STRINGS[7] + salt);
        }
        final byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            final int leftBits = hexDigit(salt.charAt(i));
            final int rightBits = hexDigit(salt.charAt(i + 1));
            // Character.digit returns -1 for a non-hex character, and this rejects the whole salt.
            if (leftBits == -1 || rightBits == -1) {
                throw new IllegalArgumentException(STRINGS[8] + salt);
            }
            data[i / 2] = (byte) (leftBits * 16 + rightBits);
        }
        return data;
    }

    private static int hexDigit(final char c) {
        return Character.digit(c, 16);
    }

    /**
     * Same XOR scheme as elsewhere, with this class's own five keys.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public List<Condition> getSegmentConditions() {
        return segment.getConditions();
    }

    @Override
    public List<Condition> getAudienceConditions() {
        return audience.getRules();
    }

    /**
     * Lets the Criteria decide, passing this rule as the subject.
     */
    @Override
    public boolean matches(Criteria criteria) {
        return criteria.evaluate(this);
    }

    /**
     * Builds a fresh read-only list each call, so callers cannot change the stored actions.
     */
    @Override
    public List<TargetingNode> getChildren() {
        return Collections.unmodifiableList(new ArrayList<TargetingNode>(actions));
    }
}
