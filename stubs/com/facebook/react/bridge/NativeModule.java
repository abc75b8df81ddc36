package com.facebook.react.bridge;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): a module of Java methods that
 * JavaScript finds by its name.
 */
public interface NativeModule {
    String getName();
}
