package com.facebook.react.bridge;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): an array passed from JavaScript.
 */
public interface ReadableArray {
    int size();

    String getString(int index);
}
