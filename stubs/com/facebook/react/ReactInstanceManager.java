package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native (its runtime can't load on a JVM): the host of a React application.
 * Plain Java with no JavaScript engine: it holds the app's packages, makes their native modules
 * when its context is created, follows the host activity's lifecycle, and hands back presses to
 * the host, as React Native does when no JavaScript handles them.
 */
public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;

    private final List<NativeModule> nativeModules = new ArrayList<NativeModule>();
    private ReactApplicationContext currentReactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        application = builder.application;
        packages = new ArrayList<ReactPackage>(builder.packages);
        useDeveloperSupport = builder.useDeveloperSupport;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ReactPackage> getPackages() {
        return Collections.unmodifiableList(packages);
    }

    /**
     * Makes the native modules of every package, in package order.
     */
    private List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        return modules;
    }

    /**
     * Creates the context and the native modules; here at once, on the calling thread.
     */
    public void createReactContextInBackground() {
        if (currentReactContext != null)
            throw new IllegalStateException("createReactContextInBackground should only be called once");
        currentReactContext = new ReactApplicationContext(application);
        nativeModules.addAll(createNativeModules(currentReactContext));
    }

    public void recreateReactContextInBackground() {
        currentReactContext = null;
        nativeModules.clear();
        createReactContextInBackground();
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(nativeModules);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
    }

    public void onHostPause() {
        defaultBackButtonImpl = null;
        currentActivity = null;
    }

    public void onHostDestroy() {
        defaultBackButtonImpl = null;
        currentActivity = null;
    }

    /**
     * No JavaScript is there to take the back press, so the host's default back handling runs.
     */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null)
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
    }

    /**
     * With developer support on and an activity resumed, offers to reload, which makes the
     * context and native modules again.
     */
    public void showDevOptionsDialog() {
        if (!useDeveloperSupport || currentActivity == null || currentActivity.isFinishing())
            return;
        new AlertDialog.Builder(currentActivity)
                .setTitle("React Native")
                .setItems(new String[]{"Reload"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recreateReactContextInBackground();
                    }
                })
                .show();
    }

    /**
     * Stand-in for React Native's builder of a ReactInstanceManager.
     */
    public static class Builder {

        private final List<ReactPackage> packages = new ArrayList<ReactPackage>();
        private Application application;
        private String jsMainModuleName;
        private String jsBundleAssetName;
        private boolean useDeveloperSupport;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String jsBundleAssetName) {
            this.jsBundleAssetName = jsBundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            this.jsMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public ReactInstanceManager build() {
            if (application == null)
                throw new IllegalStateException("Application property has not been set with this builder");
            if (jsBundleAssetName == null && jsMainModuleName == null)
                throw new IllegalStateException("JS main module name or JS bundle file has to be provided");
            return new ReactInstanceManager(this);
        }
    }
}
