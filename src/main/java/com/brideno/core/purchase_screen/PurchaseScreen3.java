package com.brideno.core.purchase_screen;

import android.os.Bundle;

public class PurchaseScreen3 extends BaseSigninFragment {
    /**
     * This sets only PURCHASE_IN_TAB. The other factory sets BACK_TO_PREVIOUS_SCREEN_SUCCESS_API,
     * so each instance carries one of the two flags.
     */
    public static PurchaseScreen3 newInstanceInTab() {
        Bundle args = new Bundle();
        args.putBoolean(PURCHASE_IN_TAB, true);
        PurchaseScreen3 fragment = new PurchaseScreen3();
        fragment.setArguments(args);
        return fragment;
    }

    public static PurchaseScreen3 newInstanceBackToPreviousScreenWhenSuccessApi() {
        Bundle args = new Bundle();
        args.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);

        PurchaseScreen3 fragment = new PurchaseScreen3();
        fragment.setArguments(args);
        return fragment;
    }
}
