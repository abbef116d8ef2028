package com.apptimize;

import java.util.HashMap;

/**
 * The one attribute that {@link ExperimentManager#setAttribute} sets, as a map.
 */
class SetAttributeTask extends HashMap<String, Object> {
    final ExperimentManager experimentManager;

    SetAttributeTask(ExperimentManager experimentManager, String key, Object value) {
        this.experimentManager = experimentManager;
        // The map holds this single entry; HashMap accepts a null key or value.
        put(key, value);
    }
}
