package com.brideno.core.purchase_screen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brideno.core.features.BasePurchaseFragment;

/**
 * The subscribe-or-login onboarding paywall opened from the menu's profile entry by a signed-out
 * user; it offers no browse button, since the user is already in the app.
 */
public class OnBroadScreenWithoutBrowseButton extends BasePurchaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnBrowse.setVisibility(View.GONE);
    }
}
