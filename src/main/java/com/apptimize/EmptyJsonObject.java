package com.apptimize;

import org.json.JSONObject;

/**
 * A JSON object with nothing in it.
 */
class EmptyJsonObject extends JSONObject {
}
