/*
 * Signs the user out by clearing login flags, stored customer identity, unlocked products and
 * purchase records, and the terms and onboarding flags, then shows the login fragments in the main
 * tabs. Each preference change is applied separately with apply().
 */
package com.brideno.helper;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;

public class SignOutHandler {
    public static void signOut() {
                LoginScreen.isEmailLoggedIn = false;
                OnBoardingActivity.isEmailMatch = false;
                // These values are set to "" rather than removed, so later reads see an empty
                // string, not their default.
                LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).edit().putString("VHXCustomerID", "").apply();
                LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).edit().putString("VHXCustomerEmail", "").apply();
                Utilities.saveCustomerEmail("");
                Utilities.saveExternalCustomerID("");
                // Pivotshare keeps its unlocked products in its own store, so it needs a separate
                // clear call.
                if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    LVATabUtilities.clearUnlockProductsForPivotshare();
                } else {
                    LVATabUtilities.clearUnlockProducts();
                }
                // Unlike the blanked values above, these three keys are removed entirely, so reads
                // fall back to their defaults.
                LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().remove("PurchasesAlreadyMade").apply();
                LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().remove("AlreadyMadeAPurchase").apply();
                LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().remove("DateInAppPurchasesLastUpdated").apply();
                LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().putString("CustomerName", "").apply();
                // Runs only after all unlock and purchase data has been cleared.
                Utilities.sendActionLockVideos();
                ComingSoonItems.clear();
                // After this, isCustomTermsAccepted and isShowedOnBoardScreenFirstTime both return
                // false.
                SharedPreferences.setCustomTermAccepted(false);
                SharedPreferences.setShowedOnBoardScreenFirstTime(false);
                // Navigation comes last, once all signed-in state is gone.
                TabLayoutNavigator.showAllLoginFragmentInsideMainTab();
    }

}
