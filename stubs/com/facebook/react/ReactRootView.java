package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): the view a React application is
 * started in. Plain: with no JavaScript engine it draws nothing of the application, it only
 * records which component runs in it with which launch options, and gives each start a new root
 * view tag, as React Native does for each run of an application.
 */
public class ReactRootView extends FrameLayout {

    private static final int ROOT_VIEW_TAG_INCREMENT = 10;
    private static int nextRootViewTag = 1;

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;
    private int rootViewTag;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        if (this.reactInstanceManager != null)
            throw new IllegalStateException("This root view has already been attached to an instance manager");
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.launchOptions = launchOptions;
        rootViewTag = nextRootViewTag;
        nextRootViewTag += ROOT_VIEW_TAG_INCREMENT;
        if (reactInstanceManager.getCurrentReactContext() == null)
            reactInstanceManager.createReactContextInBackground();
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public int getRootViewTag() {
        return rootViewTag;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}
