package com.apptimize;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * The JSON form of a {@link ConfigSection}, under the keys that {@link ConfigSection#fromJson} reads.
 */
class ConfigJson extends JSONObject {

    @SneakyThrows
    ConfigJson(final ConfigSection section) {
        // Keys come from ConfigSection.STRINGS so that writer and reader stay in step.
        put(ConfigSection.STRINGS[0], section.name);
        put(ConfigSection.STRINGS[1], section.type);
        put(ConfigSection.STRINGS[2], ConfigEntry.toJsonArray(section.entries));
    }
}
