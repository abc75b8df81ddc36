/*
 * An email-only sign-in screen. setupView wires an email field and a styled continue button.
 * login() checks the address and the connection, stores the email in
 * LVATabUtilities.userEmailAddress, calls Utilities.customerLogin and shows a progress bar until a
 * callback arrives. loginSuccessHandler then unlocks content when the response equals
 * PurchaseScreen2LoginFragment.Vidapp_User_Active; otherwise it launches the purchase flow for
 * LVATabUtilities.productBeingPurchased. Two argument flags, set by the static factories on the
 * PurchaseScreen3 objects they return, change this path: PURCHASE_IN_TAB positions and later hides
 * the activity's loginContainer, and BACK_TO_PREVIOUS_SCREEN_SUCCESS_API navigates back after an
 * active-user login.
 */
package com.brideno.core.purchase_screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.details_video.views.CustomProgressBar;
import com.brideno.helper.GetPropertiesApp;

public class BaseSigninFragment extends LVAFragment {

    private EditText email;

    private TextView login;

    /**
     * Argument keys read from getArguments(). A missing bundle or a missing key counts as false,
     * so the default behaviour applies.
     */
    protected static final String PURCHASE_IN_TAB = "purchase_in_tab";
    protected static final String BACK_TO_PREVIOUS_SCREEN_SUCCESS_API = "back_to_prevoius_screen";

    private CustomProgressBar customProgressBar;

    /**
     * Each factory sets exactly one of the two flags. The argument bundle is the only way these
     * flags reach setupView, loginSuccessHandler and returnToAppAfterPurchaseComplete.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_2, container, false);
        setupView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar is created here, after onCreateView has run setupView. login() and the
        // callbacks assume it exists, so a click can only be handled once the view is created.
        customProgressBar = new CustomProgressBar(getActivity());
    }

    private void setupView(View view) {
        email = view.findViewById(R.id.input_email);
        login = view.findViewById(R.id.continue_button);

        // The button background is a rectangle filled with the app's highlight colour. Its corner
        // radius is 5 raw pixels, not dp.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(GetPropertiesApp.getTextHighlight());
        drawable.setCornerRadius(5.0f);
        login.setBackground(drawable);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        Bundle bundle = getArguments();
        // In tab mode this adds a BELOW-toolbar rule to the existing layout params of the
        // activity's loginContainer, so the sign-in area sits under the toolbar.
        if (null != bundle && bundle.getBoolean(PURCHASE_IN_TAB)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
    }

    private void login() {
        String txtEmail = email.getText().toString().trim();
        // An empty or malformed address only shows a dialog; no request is made and the progress
        // bar is not shown.
        if (TextUtils.isEmpty(txtEmail) || !LVATabUtilities.isEmailValid(txtEmail)) {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Please enter your email before proceeding!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            if(LVATabUtilities.isConnected()) {
                // check server
                LVATabUtilities.userEmailAddress = txtEmail;
                Utilities.customerLogin(new Utilities.ListenerResponse() {
                    @Override
                    public void success(String response) {
                        loginSuccessHandler(response);
                    }

                    @Override
                    public void fail(String message) {
                        // Failure cancels the progress bar. Only this exact server message gets
                        // the "No user found" dialog; any other text gets the generic error
                        // dialog.
                        customProgressBar.cancel();
                        Log.e("BRIDENO", "Login error - " + message);
                        if(message.equals("There is no user with that email address"))
                        {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("No user found!")
                                    .setMessage("Sorry, we couldn't find a user matching that email and password.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        else
                        {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("Error")
                                    .setMessage("Something went wrong. Please try again later.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    }
                });
                // The bar is shown after the request is issued. The success path dismisses it in
                // loginSuccessHandler, and the fail path cancels it.
                customProgressBar.show();
            } else {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Can't connect to the internet.")
                        .setMessage("Please check your connection or try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * Only the exact Vidapp_User_Active response counts as an unlocked user. Any other response
     * string starts a purchase for the product currently being bought.
     */
    protected void loginSuccessHandler(String response) {
        customProgressBar.dismiss();
        if (response.equals(PurchaseScreen2LoginFragment.Vidapp_User_Active)) {
            returnToAppAfterPurchaseComplete();
            LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
            Bundle bundle = getArguments();
            // With the back flag set, the activity navigates back before the success dialog is
            // shown. The dialog still appears either way.
            if(bundle!=null && bundle.getBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API)) {
                LVATabUtilities.mainActivity.onBackPressed();
            }
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Successful login!")
                    .setMessage("All of your content has been unlocked!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
            returnToAppAfterPurchaseComplete();

        }
    }

    /**
     * In tab mode this hides loginContainer rather than removing it. In all cases it hides the
     * keyboard and broadcasts the unlock action.
     */
    public void returnToAppAfterPurchaseComplete() {
        Bundle bundle = getArguments();
        if (null != bundle && bundle.getBoolean(PURCHASE_IN_TAB)) {
            LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.INVISIBLE);
        }
        LVATabUtilities
                .hideKeyboard();
        Utilities.sendActionUnlockVideos();
    }

}
