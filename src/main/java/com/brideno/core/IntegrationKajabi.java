/*
 * Checks an email against the site's customers through the app's server and signs in the customer
 * who matches. getCustomer trims the email and builds a GET with the app id, data source and
 * email, each URL-encoded, then queues it on the shared Volley queue. The JSON answer goes to
 * signIn when found is true and a customerId is present, and to showCustomerNotFound otherwise. A
 * network failure shows its own dialog. The OK on the failure and not-found dialogs reloads the
 * current fragment, while the OK after sign-in unlocks videos.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.helper.Config;
import com.brideno.helper.LoginHandler;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;

import org.json.JSONObject;

/**
 * Email sign-in for apps whose members live in Kajabi (or DAP): the app's server looks the email
 * up among the site's customers, and a customer found is signed in.
 */
public class IntegrationKajabi {

    public static void getCustomer(final String email, final Context context) {
        // The trimmed email is both what is sent and what signIn stores, so stray spaces typed
        // into the form reach neither the lookup nor the saved login.
        final String customerEmail = email.trim();
        String url = Config.url("http://app.example/manage_your_apps_dev/get_kajabi_customer.php?app_id=" + Uri.encode(LVATabUtilities.getAppId())
                + "&data_source=" + Uri.encode(LVATabUtilities.getDataSource())
                + "&email=" + Uri.encode(customerEmail));
        Log.d("BRIDENO", "getCustomer - " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String customerId = response.optString("customerId", "");
                // Both checks must pass. A found flag without an id, or an id with found false or
                // missing, counts as not found; optString's default of "" makes a missing id
                // compare equal to "".
                if (response.optBoolean("found", false) && !customerId.equals("")) {
                    signIn(customerEmail, customerId, response.optString("name", ""), context);
                } else {
                    showCustomerNotFound(context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "getCustomer - request failed");
                error.printStackTrace();
                new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Sorry, we couldn't check your login details.")
                        .setMessage("Please check your connection or try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Utilities.detachAndAttachCurrentFragment();
                            }
                        }).show();
            }
        });
        // The lookup is never answered from Volley's cache, so a customer added since the last try
        // is found straight away.
        request.setShouldCache(false);
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * Stores the customer as the signed-in user, closes the onboarding screens and unlocks what
     * the customer owns.
     */
    private static void signIn(String email, String customerId, String name, Context context) {
        Utilities.saveSubscriberLogin(email, LVATabUtilities.getDataSource(), customerId, name);

        // When a main activity exists it hosts the success dialog, since the onboarding screen
        // that may have passed context is closed just below.
        Context alertContext = LVATabUtilities.mainActivity != null ? LVATabUtilities.mainActivity : context;
        new AlertDialog.Builder(alertContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Success!").setMessage("Thanks for signing in!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Utilities.sendActionUnlockVideos();
                    }
                }).show();

        // mCloseBtn is a static field and is null when no onboarding screen has set it. Clicking
        // it closes onboarding through the button's own handler.
        if (OnBoardingActivity.mCloseBtn != null) {
            OnBoardingActivity.mCloseBtn.callOnClick();
        }

        // The flag is set before LoginHandler.loginHandler runs, so that call already sees the
        // email sign-in in place.
        LoginScreen.isEmailLoggedIn = true;
        LoginHandler.loginHandler();
    }

    private static void showCustomerNotFound(Context context) {
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Sorry, we couldn't find a user that matches your login details")
                .setMessage("Please check your login details and try again.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Utilities.detachAndAttachCurrentFragment();
                    }
                }).show();
    }
}
