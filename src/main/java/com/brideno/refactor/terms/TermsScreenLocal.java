/*
 * Terms screen variant with its own layout that skips web view setup, so no page loads and the
 * spinner is hidden.
 */
package com.brideno.refactor.terms;

import android.view.View;

import com.NWChurch.NWChurch.R;

public class TermsScreenLocal extends BaseTermsScreen {

    @Override
    protected void setupWebView(View view) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_terms_screen_local;
    }
}
