package com.facebook.react.bridge;

import java.util.Map;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): a native module that JavaScript
 * finds by its name.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public abstract String getName();

    public Map<String, Object> getConstants() {
        return null;
    }
}
