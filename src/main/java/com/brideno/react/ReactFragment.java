package com.brideno.react;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVAFragment;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.react.nativeModule.NativeComponentPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * A fragment that hosts a React Native root view running one component of the app's JavaScript
 * bundle, on its own instance manager whose packages include the app's native module.
 */
public abstract class ReactFragment extends LVAFragment {

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    /**
     * The name the JavaScript registers the component under.
     */
    protected abstract String getMainComponentName();

    /**
     * The initial properties of the component; none by default.
     */
    protected Bundle getLaunchOptions() {
        return null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new NativeComponentPackage())
                .setUseDeveloperSupport((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mReactRootView = new ReactRootView(getActivity());
        mReactRootView.setBackgroundColor(GetPropertiesApp.getBackground());
        // Touches stop here rather than reaching the screen below a full-screen one.
        mReactRootView.setClickable(true);
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getLaunchOptions());
        return mReactRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        mReactInstanceManager.onHostResume(activity, activity instanceof DefaultHardwareBackBtnHandler
                ? (DefaultHardwareBackBtnHandler) activity : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReactInstanceManager.onHostDestroy();
    }

    /**
     * While shown, back goes to React Native, which hands it to the activity when the JavaScript
     * doesn't take it.
     */
    @Override
    public boolean onBackPressed() {
        if (mReactInstanceManager != null && isResumed()) {
            mReactInstanceManager.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Starts the component again with the current launch options, so it shows fresh data. Safe to
     * call from any thread; does nothing while the fragment has no view.
     */
    public void reload() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReactRootView == null)
                    return;
                mReactRootView.unmountReactApplication();
                mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getLaunchOptions());
            }
        });
    }
}
