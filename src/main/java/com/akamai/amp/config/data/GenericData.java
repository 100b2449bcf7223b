package com.akamai.amp.config.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value data of a tracker from the config: the keys it may hold (getAllMetadata), the ones a
 * report must have (getMandatoryMetadata) and the values set.
 */
public abstract class GenericData {
    private final Map<String, String> values = new HashMap<>();

    public abstract Collection<String> getAllMetadata();

    public abstract Collection<String> getMandatoryMetadata();

    public Map<String, String> getValues() {
        return values;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void addValue(String key, String value) {
        values.put(key, value);
    }
}
