/*
 * Predicate that accepts or rejects a single string-keyed map entry.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
