/*
 * Trigger whose toJson returns the wrapped JSONObject itself, not a copy.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends Trigger {

	private JSONObject json;

	JsonWrapper(final JSONObject json) {
		this.json = json;
	}

	@Override
	public JSONObject toJson() {
		return json;
	}

}
