package com.facebook.react.bridge;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): an object built for JavaScript.
 */
public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
