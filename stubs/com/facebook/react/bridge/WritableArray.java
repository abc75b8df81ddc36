package com.facebook.react.bridge;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): an array built for JavaScript.
 */
public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(WritableMap map);
}
