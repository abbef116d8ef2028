/*
 * Turns a JSON object into an ordered list of DebugFlags actions. When the first key is present,
 * an InitialRuleAction comes first, taking the array's first element only if
 * InitialRuleAction.accepts approves it, and each remaining element becomes an ExperimentRule,
 * with a warning logged for RESERVED ones. Key-value entries from a second array follow. A
 * TopLevelAction built from the whole object comes last when two further keys are both present.
 * All keys and the warning text come from the messages table that the static initializer fills.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class ActionParser {

	/**
	 * SneakyThrows lets the JSONException from a missing key or a non-object array element escape
	 * without a throws clause.
	 */
	@SneakyThrows
	public static List<DebugFlags> parseActions(final JSONObject json) {
		final List<DebugFlags> debugActions = new ArrayList<DebugFlags>();

		if (json.has(messages[1])) {
			final JSONArray arr = json.getJSONArray(messages[6]);
			// j marks where the ExperimentRule loop starts: 0, or 1 once the first element has
			// gone to the initial action.
			int j = 0;
			JSONObject rulejson = j >= arr.length() ? null : arr.getJSONObject(j);
			// The first rule is consumed by the initial action only if it qualifies
			if (InitialRuleAction.accepts(rulejson)) {
				j++;
			} else {
				// With null the initial action carries no rule and element 0 is parsed as an
				// ordinary rule; e.g. three elements give one initial action plus three rules, or
				// plus two if the first was accepted.
				rulejson = null;
			}
			debugActions.add(new InitialRuleAction(rulejson));
			for (int i = j; i < arr.length(); i++) {
				final ExperimentRule rule = new ExperimentRule(arr.getJSONObject(i));
				debugActions.add(rule);
				// RESERVED rules stay in the list; they only cause a warning.
				if (rule.getKind().equals(ExperimentRule.RESERVED)) {
					AppLogger.logWarning(logTag, messages[2]);
				}
			}
		}

		if (json.has(messages[3])) {
			final JSONArray arr = json.getJSONArray(messages[0]);
			for (int i = 0; i < arr.length(); i++) {
				debugActions.add(new KeyValueEntry(arr.getJSONObject(i)));
			}
		}

		if (json.has(messages[5]) && json.has(messages[4])) {
			debugActions.add(new TopLevelAction(json));
		}

		// Order is initial action, rules, entries, top-level action; when none of the keys is
		// present the list is empty.
		return debugActions;
	}

	private final static String[] messages;
	// Decodes the XOR-obfuscated string table
	static {
		// Fills the seven entries in order: the first pass stores index 0, each case k stores
		// index k+1, and case 5 stores index 6 and publishes the array.
		final String[] strings = new String[7];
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
								key = 25;
								break;
							case 1:
								key = 77;
								break;
							case 2:
								key = 123;
								break;
							case 3:
								key = 106;
								break;
							default:
								key = 60;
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
							index = 5;
							encoded = "";
							nextCase = 4;
							continue decode;
						case 4:
							strings[index] = plain;
							index = 6;
							encoded = "";
							nextCase = 5;
							continue decode;
						case 5:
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
	private final static String logTag = ActionParser.class.getSimpleName();

}
