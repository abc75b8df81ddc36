package com.facebook.react.modules.core;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): the host's back handling that
 * JavaScript falls back to.
 */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
