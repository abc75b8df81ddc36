/*
 * Sign-in fragment whose extra behavior applies only to instances made through
 * newInstanceCalledFromPurchase. After the base login handling succeeds, such an instance presses
 * back twice on the main activity to leave the screens it was opened from.
 */
package com.brideno.core.purchase_screen;

import android.os.Bundle;

import com.brideno.core.LVATabUtilities;

public class SignInChildFragment extends BaseSigninFragment {
    private static final String CALLED_FROM_PURCHASE = "called_from_purchase";

    public static SignInChildFragment newInstanceCalledFromPurchase() {
        Bundle args = new Bundle();
        args.putBoolean(CALLED_FROM_PURCHASE, true);
        SignInChildFragment fragment = new SignInChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loginSuccessHandler(String message) {
        super.loginSuccessHandler(message);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing flag reads as false, so instances made another way keep only the base
            // behavior.
            boolean navFromPurchaseScreen = bundle.getBoolean(CALLED_FROM_PURCHASE);
            if (navFromPurchaseScreen) {
                // Runs after super, so the base success handling finishes before the screens are
                // left.
                LVATabUtilities.mainActivity.onBackPressed();
                LVATabUtilities.mainActivity.onBackPressed();
            }
        }

    }
}
