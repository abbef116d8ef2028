package com.apptimize;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * The JSON form of a {@link ConfigPayload}, under the keys that {@link ConfigPayload#fromJson} reads.
 */
class ConfigPayloadJson extends JSONObject {

    @SneakyThrows
    ConfigPayloadJson(final ConfigPayload payload) {
        // Keys come from ConfigPayload.strings, the table its fromJson reads.
        put(ConfigPayload.strings[0], payload.name);
        put(ConfigPayload.strings[1], ConfigEntry.toJsonArray(payload.events));
        put(ConfigPayload.strings[2], payload.version);
    }
}
