package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): a Java map in place of the
 * native map.
 */
public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> values = new HashMap<String, Object>();

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }
}
