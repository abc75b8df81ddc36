package com.brideno.masterproject;

import android.app.Application;

import com.brideno.core.LVATabUtilities;

/**
 * The app's start: every screen reads LVATabUtilities.context, so it is set
 * here before the launcher activity runs.
 */
public class LVAApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LVATabUtilities.context = getApplicationContext();
    }
}
