package com.facebook.react.bridge;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): a JavaScript callback.
 */
public interface Callback {
    void invoke(Object... args);
}
