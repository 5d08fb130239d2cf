package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the reading engine's options: each option is a value kept in memory under its group
 * and name, so every option object of the same group and name sees the same value.
 */
public abstract class ZLOption {

    private static final Map<String, Object> ourValues = new HashMap<String, Object>();

    private final String myKey;

    protected ZLOption(String group, String name) {
        myKey = group + ":" + name;
    }

    protected Object getStoredValue(Object defaultValue) {
        synchronized (ourValues) {
            Object value = ourValues.get(myKey);
            return value != null ? value : defaultValue;
        }
    }

    protected void storeValue(Object value) {
        synchronized (ourValues) {
            ourValues.put(myKey, value);
        }
    }
}
