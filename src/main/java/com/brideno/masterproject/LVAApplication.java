package com.brideno.masterproject;

import android.app.Application;

import com.brideno.core.LVATabUtilities;
import com.facebook.FacebookSdk;

/**
 * The app's start: every screen reads LVATabUtilities.context, and the main screen the app
 * properties, so both are set here before the launcher activity runs, as is the Facebook SDK
 * (the manifest has no auto-init), which the login screen uses.
 */
public class LVAApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LVATabUtilities.context = getApplicationContext();
        LVATabUtilities.setAppProperties(LVATabUtilities.readPropertiesFile("properties_app"));
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
