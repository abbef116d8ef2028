/*
 * Node that returns the element's metadata value for its key. When the key is absent it logs a
 * warning and records a MISSING_KEY event through the owner's event reporter, then still returns
 * the lookup. reset does nothing, and applyJson writes the key into JSON.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

class MapValueNode extends ActionBase {
	private static final String[] STRINGS = { decode(""), decode("") };

	private String key;
	private SdkContext owner;

	public MapValueNode(String key, SdkContext owner) {
		this.key = key;
		this.owner = owner;
	}

	// Unmasks a string stored XOR-ed with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 66;
					break;
				default:
					mask = 50;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	@Override
	public Object createValue(Element element) {
		// Absence is reported on every call, so repeated lookups of a missing key record repeated
		// events.
		if (!element.getMetadata().containsKey(key)) {
            AppLogger.logWarning(Condition.logTag, STRINGS[0]);
			owner.getEventReporter().record(EventType.MISSING_KEY);
		}
		return element.getMetadata().get(key);
	}

	@Override
	public void reset() {
	}

	@Override
	@SneakyThrows
	public void applyJson(JSONObject json) {
		json.put(STRINGS[1], key);
	}
}
