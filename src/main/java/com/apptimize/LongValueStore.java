package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class LongValueStore {


	private Map<Long, Long> values;
	private Map<Long, Long> firstSeen;

	LongValueStore() {
		this.values = Collections.emptyMap();
		this.firstSeen = new HashMap<Long, Long>();
	}

	private LongValueStore(final Map<Long, Long> values, final Map<Long, Long> firstSeen) {
		this.values = Collections.unmodifiableMap(new HashMap<Long, Long>(values));
		this.firstSeen = new HashMap<Long, Long>(firstSeen);
	}

	static LongValueStore fromJson(final JSONObject json) {
		final Map<Long, Long> values = parseLongMap(keys[2], json);
		final Map<Long, Long> firstSeen = parseLongMap(keys[3], json);
		return new LongValueStore(values, firstSeen);
	}

	@SneakyThrows
	private static Map<Long, Long> parseLongMap(final String key, final JSONObject json) {
		final Map<String, Long> values = JsonUtils.getTypedMap(key, json, Long.class);
		final Map<Long, Long> result = new HashMap<Long, Long>();

		for (final Map.Entry<String, Long> entry : values.entrySet()) {
			// entry key is a string, convert to long
			final String keyString = entry.getKey();
			try {
				result.put(Long.parseLong(keyString), entry.getValue());
			} catch (final NumberFormatException e) {
				throw new JSONException(keys[4] + keyString);
			}
		}

		return result;
	}

	@SneakyThrows
	synchronized JSONObject toJson() {
		final JSONObject ret = new JSONObject();
		ret.put(keys[0], toJsonObject(values));
		ret.put(keys[1], toJsonObject(firstSeen));
		return ret;
	}

	synchronized private JSONObject toJsonObject(final Map<Long, Long> values) {
		// JSON object keys are strings, so the Long keys are converted
		final Map<String, Long> forwardPayload = new HashMap<String, Long>();
		for (final Map.Entry<Long, Long> entry : values.entrySet()) {
			forwardPayload.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return new JSONObject(forwardPayload);
	}


	/**
	 * Rebuilds the internal value and firstSeen stores so that only the keys that are in [keepKeys] are retained. Keys
	 * already in values keep their value; keys missing from values are added with the given value.
	 *
	 * @param keepKeys Set (may be null) of keys that won't be pruned
	 * @param now      The value for keys not present in values
	 * @return true if any change took place, otherwise false
	 */
	synchronized boolean update(final Set<Long> keepKeys, final long now) {
		final Map<Long, Long> newValues = new HashMap<Long, Long>();
		final Map<Long, Long> newFirstSeen = new HashMap<Long, Long>();
		if (keepKeys != null) {
			for (final Long key : keepKeys) {
				if (values.containsKey(key)) {
					newValues.put(key, values.get(key));
				} else {
					newValues.put(key, now);
				}
				if (firstSeen.containsKey(key)) {
					newFirstSeen.put(key, firstSeen.get(key));
				}
			}
		}
		boolean changed = false;
		if (!values.equals(newValues)) {
			values = Collections.unmodifiableMap(newValues);
			changed = true;
		}
		if (!firstSeen.equals(newFirstSeen)) {
			firstSeen = newFirstSeen;
			changed = true;
		}
		return changed;
	}

	/**
	 * Records timestampIfAbsent in firstSeen for a key that is not there yet; valueIfAbsent is not used.
	 *
	 * @return true if the key was added, otherwise false
	 */
	synchronized boolean putIfAbsent(final long key, final long valueIfAbsent, final long timestampIfAbsent) {
		if (firstSeen.containsKey(key)) {
			return false;
		} else {
			firstSeen.put(key, timestampIfAbsent);
			return true;
		}
	}

	synchronized boolean contains(final long key) {
		return firstSeen.containsKey(key);
	}

	synchronized Map<Long, Long> getValues() {
		return values;
	}

	synchronized Map<Long, Long> getFirstSeen() {
		return Collections.unmodifiableMap(firstSeen);
	}

	private final static String[] keys;
	// Decodes the XOR-obfuscated string table
	static {
		final String[] strings = new String[5];
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		decode:
		while (true) {
			final int currentCase = nextCase;
			final char[] chars = encoded.toCharArray();
			final int length = chars.length;
			int pos = 0;
			boolean checkLength = length != 1;
			while (true) {
				if (!checkLength) {
					char[] work = chars;
					int at = pos;
					while (true) {
						final char ch = work[at];
						final int key;
						switch (pos % 5) {
							case 0:
								key = 77;
								break;
							case 1:
								key = 48;
								break;
							case 2:
								key = 82;
								break;
							case 3:
								key = 43;
								break;
							default:
								key = 23;
								break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (length != 0) {
							break;
						}
						work = chars;
						at = length;
					}
					checkLength = true;
					continue;
				}
				if (length <= pos) {
					final String plain = new String(chars).intern();
					switch (currentCase) {
						case 0:
							strings[index] = plain;
							index = 2;
							encoded = "";
							nextCase = 1;
							continue decode;
						case 1:
							strings[index] = plain;
							index = 3;
							encoded = "";
							nextCase = 2;
							continue decode;
						case 2:
							strings[index] = plain;
							index = 4;
							encoded = "";
							nextCase = 3;
							continue decode;
						case 3:
							strings[index] = plain;
							keys = strings;
							break decode;
						default:
							strings[index] = plain;
							index = 1;
							encoded = "";
							nextCase = 0;
							continue decode;
					}
				}
				checkLength = false;
			}
		}
	}

}
