package com.apptimize;

import java.util.Set;

/**
 * Told the outcome of one list download: its values, or null when the download failed.
 */
interface ListResultListener {
    /**
     * values is null only on failure, so an empty set means the download worked but held no
     * entries.
     */
    void onResult(String url, Set<String> values);
}
