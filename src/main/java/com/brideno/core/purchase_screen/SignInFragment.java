package com.brideno.core.purchase_screen;

import android.os.Bundle;

/**
 * The email sign-in screen opened on its own, full screen, with none of the in-tab or
 * back-on-success options of BaseSigninFragment set.
 */
public class SignInFragment extends BaseSigninFragment {

    public static SignInFragment newInstance() {
        Bundle args = new Bundle();
        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
