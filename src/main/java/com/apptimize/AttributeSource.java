package com.apptimize;

import java.util.Map;

public interface AttributeSource {
    public Map<String, Object> getAttributes();

    public Object getValue(String key);

    public boolean containsKey(String key);

    public boolean isEnabled(String makeItWorkId);
}
