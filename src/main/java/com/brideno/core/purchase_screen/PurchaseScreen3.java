package com.brideno.core.purchase_screen;

import android.os.Bundle;

public class PurchaseScreen3 extends BaseSigninFragment {
    /**
     * This sets only "purchase_in_tab". The other factory sets a different key, so each instance
     * carries one of the two flags.
     */
    public static PurchaseScreen3 newInstanceInTab() {
        Bundle args = new Bundle();
        args.putBoolean("purchase_in_tab", true);
        PurchaseScreen3 fragment = new PurchaseScreen3();
        fragment.setArguments(args);
        return fragment;
    }

    public static PurchaseScreen3 newInstanceBackToPreviousScreenWhenSuccessApi() {
        Bundle args = new Bundle();
        // The key is spelled exactly as here, and whatever reads it must use the same spelling.
        args.putBoolean("back_to_prevoius_screen", true);

        PurchaseScreen3 fragment = new PurchaseScreen3();
        fragment.setArguments(args);
        return fragment;
    }
}
