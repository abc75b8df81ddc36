/*
 * Variant of the base subscription prompt with a fixed title, a hidden description, and a login
 * button that opens a sign-in fragment.
 */
package com.brideno.core.features;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.brideno.core.R;
import com.brideno.core.purchase_screen.SignInFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class FunkRobertsPurchaseFragment extends BasePurchaseFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // onViewCreated runs after the base onCreateView has filled the texts, so these overrides
        // win; INVISIBLE keeps the description's space in the layout.
        super.onViewCreated(view, savedInstanceState);

        tvTitle.setText("Start watching Over 40 Shred Fitness for Men");
        tvDescription.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loginScreen() {
        // Replaces the base PurchaseScreen login; the base onClick reaches this through its
        // btnLogin case.
        FullScreenNavigator.open(SignInFragment.newInstance(), R.anim.face_in,R.anim.slide_out_up,
                                                                R.anim.slide_in_down,R.anim.slide_out_down);
    }
}
