/*
 * Declares hooks that parse separate sections of a JSON payload, namely flags, targets, rules,
 * config, events and settings, plus a reset.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonParseStep {
        void parseFlags(JSONObject data);

        void parseTargets(JSONObject data);

        void parseRules(JSONObject data);

        void parseConfig(JSONObject data);

        void parseEvents(JSONObject data);

        void parseSettings(JSONObject data);

        void reset();
    }
