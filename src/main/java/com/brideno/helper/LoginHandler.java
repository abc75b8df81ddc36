package com.brideno.helper;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.masterproject.LoginScreen;
import com.brideno.refactor.navigator.TabLayoutNavigator;

/**
 * What follows a successful sign-in; the reverse of SignOutHandler.signOut().
 */
public class LoginHandler {

    /**
     * Marks the email login as done, unlocks the user's videos and takes the sign-in screens off
     * the main tabs that are locked until sign-in.
     */
    public static void loginHandler() {
        LoginScreen.isEmailLoggedIn = true;
        Utilities.sendActionUnlockVideos();
        if (LVATabUtilities.mainActivity != null && !TabLayoutNavigator.isNullFragments()) {
            TabLayoutNavigator.removeAllLoginFragmentInsideMainTab();
        }
    }
}
