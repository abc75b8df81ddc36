package com.brideno.core.features;

import android.os.Bundle;

/**
 * The subscription paywall shown at start-up to a user who isn't signed in: the welcome flow of
 * BasePurchaseFragment, with the unlock receiver registered.
 */
public class PurchaseFragment extends BasePurchaseFragment {

    public static PurchaseFragment newInstanceForWelcome() {
        Bundle args = new Bundle();
        args.putBoolean(WELCOME, true);
        args.putBoolean(BROADCAST, false);
        PurchaseFragment fragment = new PurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
