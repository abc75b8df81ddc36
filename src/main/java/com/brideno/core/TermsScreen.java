package com.brideno.core;

import android.os.Bundle;

import com.brideno.helper.ListenerTermActions;
import com.brideno.refactor.terms.BaseTermsScreen;

/**
 * The terms screen that shows the app's terms page in a web view, with accept and decline
 * buttons whose choice goes to the given listener along with the caller's class name.
 */
public class TermsScreen extends BaseTermsScreen {

    public static TermsScreen newInstance(ListenerTermActions listenerTermActions, String classNameParent) {
        TermsScreen fragment = new TermsScreen();
        fragment.listenerTermActions = listenerTermActions;
        fragment.classNameParent = classNameParent;
        return fragment;
    }

    /**
     * Leaving without accepting closes only this screen, not the caller as well.
     */
    public static TermsScreen newInstanceCloseOne(ListenerTermActions listenerTermActions, String classNameParent) {
        TermsScreen fragment = newInstance(listenerTermActions, classNameParent);
        Bundle args = new Bundle();
        args.putBoolean(ONCE_CLOSE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_terms_screen;
    }
}
