/*
 * Read-only access to keyed attributes, a check of whether an id is enabled, and a history list of
 * maps.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

public interface AttributeSource {
    public Map<String, Object> getAttributes();

    public Object getValue(String key);

    public boolean containsKey(String key);

    public boolean isEnabled(String makeItWorkId);

    public List<Map<String, Object>> getHistory();
}
