/*
 * Answers property lookups for one View: the EventRegistry maps a name to an Attribute, and the
 * value comes from the overrides map when it holds that Attribute, otherwise from the Attribute
 * reading the view itself. A failed read is logged and returns null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewPropertyResolver implements PropertyResolver {

	private Map<Attribute<?, ?, ?>, Object> overrides;
	private EventRegistry binder;
	private View view;

	public ViewPropertyResolver(final EventRegistry binder, final View view,
			final Map<Attribute<?, ?, ?>, Object> overrides) {
		this.binder = binder;
		this.view = view;
		this.overrides = overrides;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Object getProperty(final String valueName) {
		final Attribute binding = binder.lookup(view, valueName);

		if (binding == null) {
			// An unknown name yields Boolean false, which differs from the null a failed read
			// returns.
			return false;
		}

		try {
			// Overrides are keyed by the Attribute object, so a stored null override is returned
			// as null rather than read from the view.
			if (overrides.containsKey(binding)) {
				return overrides.get(binding);
			} else {
				return binding.getValue(view);
			}
		} catch (final JSONException e) {
			// The property name and the view are formatted into the log message.
			AppLogger.logInfoTaggedWithThrowable(logTag, String.format(messages[0], valueName, view), e);
		} catch (final UnsupportedAccess e) {
			AppLogger.logInfoTaggedWithThrowable(logTag, String.format(messages[1], valueName, view), e);
		}
		return null;
	}

	private final static String[] messages;
	// Decodes the XOR-obfuscated string table
	static {
		// Fills two entries: the first pass stores index 0, then case 0 stores index 1 and
		// publishes the array.
		final String[] strings = new String[2];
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
								key = 61;
								break;
							case 1:
								key = 37;
								break;
							case 2:
								key = 74;
								break;
							case 3:
								key = 92;
								break;
							default:
								key = 3;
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
							messages = strings;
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
	/**
	 * Tagged with the PropertyResolver interface's simple name, not this class's.
	 */
	private final static String logTag = PropertyResolver.class.getSimpleName();

}
