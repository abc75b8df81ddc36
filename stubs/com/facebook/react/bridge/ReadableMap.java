package com.facebook.react.bridge;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): an object passed to JavaScript.
 */
public interface ReadableMap {
    String getString(String name);
}
