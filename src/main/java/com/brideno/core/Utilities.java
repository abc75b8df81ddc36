/*
 * Static helpers that keep the signed-in customer in the app's private preferences, decide what
 * content is unlocked, run the Google Play purchase flow, and open the details, purchase and
 * sign-in screens. Every call to the app server goes through postToServer, which posts a form on
 * LVATabUtilities.volleyRequestQueue and answers through a ListenerResponse; readJson parses
 * leniently, so an unreadable body acts like an empty object. The unlock checks read the shared
 * catalogues in LVATabUtilities (vidAppProducts, inAppPurchases, vidAppVideos, vidAppTabs) and the
 * active-access email stored after sign-in. Changes to that state are followed by
 * sendActionUnlockVideos and a refresh, so screens read it again. Most entry points return quietly
 * while LVATabUtilities.mainActivity or its context is null.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Purchase;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.react.CalendarFragment;
import com.brideno.react.DayFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App-wide static helpers around the server data: the signed-in customer, what is unlocked,
 * purchases, playback, the details and purchase screens, labels and search.
 */
public class Utilities {

    private static final String TAG = "BRIDENO";

    // The app server's scripts; every address goes through Config.url.
    private static final String SERVER_FOLDER = "https://appbuilder.example/manage_your_apps_dev/";
    private static final String CUSTOMER_LOGIN_URL = SERVER_FOLDER + "api2_customer_login.php";
    private static final String SAVE_CUSTOMER_URL = SERVER_FOLDER + "api2_save_customer.php";
    private static final String SAVE_SUBSCRIBER_LOGIN_URL = SERVER_FOLDER + "api2_save_subscriber_login.php";
    private static final String SAVE_PURCHASE_URL = SERVER_FOLDER + "api2_save_purchase.php";

    // Keys in the app's private preference file (named after the package).
    private static final String PREF_CUSTOMER_EMAIL = "CustomerEmail";
    /**
     * An external customer id on its own is enough for userIsSignedIn, even with no email stored.
     */
    private static final String PREF_EXTERNAL_CUSTOMER_ID = "ExternalCustomerID";
    /**
     * Holds the email the server last confirmed as active. It is compared with the current
     * customer email ignoring case, so a different customer who signs in does not inherit the
     * access.
     */
    private static final String PREF_ACTIVE_SUBSCRIBER_EMAIL = "ActiveSubscriberEmail";
    private static final String PREF_SUBSCRIBER_DATA_SOURCE = "SubscriberDataSource";
    private static final String PREF_CUSTOMER_NAME = "CustomerName";
    /**
     * A comma-separated list of lower-case product ids bought on this device; recordPurchase
     * appends to it and skips ids already listed.
     */
    private static final String PREF_PURCHASES_ALREADY_MADE = "PurchasesAlreadyMade";
    private static final String PREF_ALREADY_MADE_A_PURCHASE = "AlreadyMadeAPurchase";

    /**
     * Answer of the app server for a customer whose access isn't active; an active one gets
     * PurchaseScreen2.Vidapp_User_Active.
     */
    private static final String VIDAPP_USER_INACTIVE = "vidapp_user_inactive";

    /**
     * Request code of the Google Play purchase flow; MainActivity hands results to iabHelper.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Main tab from which the last purchase screen was opened; -1 when none.
     */
    private static int purchaseTabPosition = -1;

    /**
     * Answer of a call to the app server.
     */
    public interface ListenerResponse {
        /**
         * With postToServer the argument is the raw response body, while customerLogin passes its
         * own callers the parsed status instead.
         */
        void success(String response);

        /**
         * The message is meant for the user: either the server's error text or a description of
         * the network error.
         */
        void fail(String message);
    }

    // ---------------------------------------------------------------- customer and sign-in

    private static Context appContext() {
        // LVATabUtilities.context is preferred, with the main activity as the fallback. Before
        // either is set the result is null, so preference reads give "" and writes do nothing.
        return LVATabUtilities.context != null ? LVATabUtilities.context : LVATabUtilities.mainActivity;
    }

    private static SharedPreferences preferences() {
        Context context = appContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static String getPreference(String key) {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return "";
        }
        String value = preferences.getString(key, "");
        // A null value is turned into "", so callers can use equals without checking for null.
        return value == null ? "" : value;
    }

    private static void putPreference(String key, String value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // A null value is stored as "", so later reads never see null.
            preferences.edit().putString(key, value == null ? "" : value).apply();
        }
    }

    public static String getCustomerEmail() {
        return getPreference(PREF_CUSTOMER_EMAIL);
    }

    /**
     * An empty email signs the customer out, which also ends a confirmed active access.
     */
    public static void saveCustomerEmail(String email) {
        // The email is trimmed so that later case-insensitive comparisons with the active email
        // and the server's answers match.
        String value = email == null ? "" : email.trim();
        putPreference(PREF_CUSTOMER_EMAIL, value);
        // Only signing out clears the active email. Switching to another email leaves it stored,
        // but customerAccessIsActive then compares it with the new email and finds no match.
        if (value.equals("")) {
            putPreference(PREF_ACTIVE_SUBSCRIBER_EMAIL, "");
        }
    }

    public static String getExternalCustomerID() {
        return getPreference(PREF_EXTERNAL_CUSTOMER_ID);
    }

    public static void saveExternalCustomerID(String externalCustomerId) {
        putPreference(PREF_EXTERNAL_CUSTOMER_ID, externalCustomerId);
    }

    public static boolean userIsSignedIn() {
        return !TextUtils.isEmpty(getCustomerEmail()) || !TextUtils.isEmpty(getExternalCustomerID());
    }

    /**
     * True while the app server has confirmed that the signed-in customer's access is active.
     */
    private static boolean customerAccessIsActive() {
        String activeEmail = getPreference(PREF_ACTIVE_SUBSCRIBER_EMAIL);
        // An empty active email never counts, even when the customer email is empty as well.
        return !activeEmail.equals("") && activeEmail.equalsIgnoreCase(getCustomerEmail());
    }

    private static void setCustomerAccessActive(String email, boolean active) {
        // Marking an email active replaces any earlier one. Clearing only happens when the stored
        // email is this one, so an inactive answer about another email leaves the current
        // customer's access alone.
        if (active) {
            putPreference(PREF_ACTIVE_SUBSCRIBER_EMAIL, email);
        } else if (getPreference(PREF_ACTIVE_SUBSCRIBER_EMAIL).equalsIgnoreCase(email)) {
            putPreference(PREF_ACTIVE_SUBSCRIBER_EMAIL, "");
        }
    }

    /**
     * Stores the signed-in subscriber and records the sign-in on the app server. The server's
     * answer renews or ends the customer's active access.
     */
    public static void saveSubscriberLogin(final String email, final String dataSource, final String externalCustomerId, final String customerName) {
        // Without an email nothing is stored and nothing is sent.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // The email is saved before the call, so the success handler can check that the same
        // customer is still signed in when the answer arrives.
        saveCustomerEmail(email);
        // An empty id or name keeps the stored value, but the data source is always overwritten,
        // with "" when it is null.
        if (!TextUtils.isEmpty(externalCustomerId)) {
            saveExternalCustomerID(externalCustomerId);
        }
        if (!TextUtils.isEmpty(customerName)) {
            putPreference(PREF_CUSTOMER_NAME, customerName);
        }
        putPreference(PREF_SUBSCRIBER_DATA_SOURCE, dataSource);

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appIdOrEmpty());
        params.put("email", email.trim());
        params.put("dataSource", dataSource == null ? "" : dataSource);
        params.put("externalId", externalCustomerId == null ? "" : externalCustomerId);
        params.put("name", customerName == null ? "" : customerName);

        postToServer(SAVE_SUBSCRIBER_LOGIN_URL, params, new ListenerResponse() {
            @Override
            public void success(String response) {
                if (!email.trim().equalsIgnoreCase(getCustomerEmail())) {
                    // Signed out or another customer signed in meanwhile.
                    return;
                }
                JSONObject answer = readJson(response);
                // An unreadable body gives an empty status, which matches neither answer and
                // leaves the access as it was.
                String status = answer.optString("status", "");
                // The state is read before and after the update so that a broadcast is sent only
                // on a change. For example, going from active to inactive sends the lock
                // broadcast.
                boolean wasActive = customerAccessIsActive();
                if (status.equals(PurchaseScreen2.Vidapp_User_Active)) {
                    setCustomerAccessActive(email.trim(), true);
                } else if (status.equals(VIDAPP_USER_INACTIVE)) {
                    setCustomerAccessActive(email.trim(), false);
                }
                boolean isActive = customerAccessIsActive();
                if (wasActive && !isActive) {
                    sendActionLockVideos();
                } else if (!wasActive && isActive) {
                    sendActionUnlockVideos();
                }
            }

            @Override
            public void fail(String message) {
                Log.e(TAG, "saveSubscriberLogin failed - " + message);
            }
        });
    }

    /**
     * Signs in LVATabUtilities.userEmailAddress with LVATabUtilities.userPassword at the app
     * server. success() gets the customer's status ("vidapp_user_active" when the access is
     * active); fail() gets the server's message or the network error.
     */
    public static void customerLogin(final ListenerResponse listener) {
        // The credentials come from the LVATabUtilities fields that the sign-in form fills in.
        final String email = LVATabUtilities.userEmailAddress == null ? "" : LVATabUtilities.userEmailAddress.trim();
        if (email.equals("")) {
            if (listener != null) {
                listener.fail("Please enter your email address");
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appIdOrEmpty());
        params.put("email", email);
        // The password is sent as "secret", and as "" when it has not been set.
        params.put("secret", LVATabUtilities.userPassword == null ? "" : LVATabUtilities.userPassword);
        params.put("dataSource", dataSourceOrEmpty());

        postToServer(CUSTOMER_LOGIN_URL, params, new ListenerResponse() {
            @Override
            public void success(String response) {
                JSONObject answer = readJson(response);
                String error = answer.optString("error", "");
                String status = answer.optString("status", "");
                // A server error text wins, even when a status is present as well.
                if (!error.equals("")) {
                    if (listener != null) listener.fail(error);
                    return;
                }
                // A body with neither an error nor a status, such as one that is not JSON, is
                // reported as a failure.
                if (status.equals("")) {
                    if (listener != null) listener.fail("Unexpected answer from the server");
                    return;
                }
                // The customer exists and is signed in; only an active status unlocks content.
                saveCustomerEmail(email);
                // The customer id goes both into the preferences and into
                // LVATabUtilities.vidappCustomerId.
                String customerId = answer.optString("customer_id", "");
                if (!customerId.equals("")) {
                    saveExternalCustomerID(customerId);
                    LVATabUtilities.vidappCustomerId = customerId;
                }
                String name = answer.optString("name", "");
                if (!name.equals("")) {
                    putPreference(PREF_CUSTOMER_NAME, name);
                }
                // Any status other than the active one, for example "vidapp_user_inactive", clears
                // the active access for this email. The signed-in email stays saved.
                setCustomerAccessActive(email, status.equals(PurchaseScreen2.Vidapp_User_Active));
                // The listener receives the status, not the response body.
                if (listener != null) listener.success(status);
            }

            @Override
            public void fail(String message) {
                if (listener != null) listener.fail(message);
            }
        });
    }

    /**
     * Creates an account from LVATabUtilities.userName, userEmailAddress and userPassword without
     * a purchase, and signs the new customer in.
     */
    public static void fbfmCreateAccount() {
        // Only the email is required; the name may be empty.
        final String email = LVATabUtilities.userEmailAddress == null ? "" : LVATabUtilities.userEmailAddress.trim();
        final String name = LVATabUtilities.userName == null ? "" : LVATabUtilities.userName.trim();
        if (email.equals("")) {
            // Problems are shown as dialogs here, because this method takes no listener.
            showMessage("Please enter a valid email address before proceeding!", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appIdOrEmpty());
        params.put("name", name);
        params.put("email", email);
        params.put("secret", LVATabUtilities.userPassword == null ? "" : LVATabUtilities.userPassword);

        postToServer(SAVE_CUSTOMER_URL, params, new ListenerResponse() {
            @Override
            public void success(String response) {
                // Any 2xx answer is treated as a created account; the body is read only for
                // customer_id.
                JSONObject answer = readJson(response);
                saveCustomerEmail(email);
                if (!name.equals("")) {
                    putPreference(PREF_CUSTOMER_NAME, name);
                }
                String customerId = answer.optString("customer_id", "");
                if (!customerId.equals("")) {
                    LVATabUtilities.vidappCustomerId = customerId;
                    // Unlike customerLogin, the id is not saved to the preferences. It is set in
                    // memory in two places.
                    PurchaseScreen2.newVidappCustomerId = customerId;
                }
                // The broadcast makes the screens check their unlock state again; no active access
                // is recorded here.
                sendActionUnlockVideos();
                showMessage("Success!", "Your account has been created and you're signed in.");
            }

            @Override
            public void fail(String message) {
                showMessage("Sorry, your account couldn't be created", message);
            }
        });
    }

    // ---------------------------------------------------------------- what is unlocked

    private static boolean isFreeProductId(String productId) {
        // "free" in any case, or "0", marks a free product.
        return productId != null && (productId.equalsIgnoreCase("free") || productId.equals("0"));
    }

    private static boolean hasPurchasedSubscription() {
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            // Only the exact product type "subscription" counts, and only once its purchased flag
            // has been set, for example by recordPurchase.
            if (product != null && "subscription".equals(product.getProductType()) && product.getPurchased()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the product, one of its rentals, a bundle holding it or a subscription has been
     * bought.
     */
    public static boolean isIAPPurchased(String productId) {
        if (productId == null) {
            return false;
        }
        // The free check comes before the blank check, so "0" counts as free.
        if (isFreeProductId(productId)) {
            return true;
        }
        // This covers both "" and an id made only of spaces.
        if (productId.trim().equals("")) {
            // No product of its own: only a subscription unlocks it.
            return hasPurchasedSubscription();
        }
        // The older catalogue is consulted only once it has been loaded.
        if (LVATabUtilities.inAppPurchases != null && LVATabUtilities.isIAPPurchased(productId)) {
            return true;
        }
        String lowerCaseId = productId.toLowerCase();
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            if (product == null || product.getProductId() == null || !product.getPurchased()) {
                continue;
            }
            String purchasedId = product.getProductId().toLowerCase();
            // A rental id is the product id plus a dot suffix. Buying "course1.rent48" unlocks
            // "course1", while the dot keeps "course10.rent48" from matching "course1". The
            // comparison ignores case.
            if (purchasedId.equals(lowerCaseId) || purchasedId.startsWith(lowerCaseId + ".")) {
                return true;
            }
        }
        // Failing all of the above, any purchased subscription unlocks the product.
        return hasPurchasedSubscription();
    }

    /**
     * Whether a video ("video") or a tab or collection (any other type, looked up in vidAppTabs)
     * is unlocked: free, bought (its product, a rental of it, a bundle holding it or a
     * subscription), or reached through an active access that the app server confirmed for the
     * signed-in customer. A tab is unlocked when nothing in it is locked.
     */
    public static boolean isItemPurchased(String type, String id) {
        // Each top-level check starts with a fresh set of tabs being visited.
        return isItemPurchased(type, id, new HashSet<String>());
    }

    private static boolean isItemPurchased(String type, String id, Set<String> tabsBeingChecked) {
        if (id == null) {
            return false;
        }
        if ("video".equals(type)) {
            // A video id that is not in the catalogue counts as locked.
            Video video = LVATabUtilities.vidAppVideos.get(id);
            if (video == null) {
                return false;
            }
            // Confirmed active access unlocks every video before its product is checked.
            if (customerAccessIsActive() || isIAPPurchased(video.getProductId())) {
                return true;
            }
            // Each bundle that holds the video is checked by its own purchased flag.
            for (String bundleId : parentBundleIds(video.getProductId())) {
                Product bundle = LVATabUtilities.getProduct(bundleId);
                if (bundle != null && bundle.getPurchased()) {
                    return true;
                }
            }
            return false;
        }

        // Any type other than "video", including "tab" and "collection", is looked up as a tab.
        Tab tab = LVATabUtilities.vidAppTabs.get(id);
        if (tab == null) {
            return false;
        }
        // Active access or a purchased subscription unlocks every tab without looking at its
        // contents.
        if (customerAccessIsActive() || hasPurchasedSubscription()) {
            return true;
        }
        // The set stops a tab that holds itself.
        if (!tabsBeingChecked.add(id)) {
            // A tab that is reached again while it is still being checked counts as unlocked here,
            // which leaves the decision to the visit already in progress. For example, tab A
            // holding B holding A ends at this point.
            return true;
        }
        // A tab with no video, tab or collection items counts as unlocked.
        for (TabItem tabItem : new ArrayList<TabItem>(tab.getTabItems().values())) {
            // Carousels and other made-up entries hold nothing to buy.
            if (tabItem == null || tabItem.getType() == null || !tabItem.getType().matches("video|tab|collection")) {
                continue;
            }
            // The first locked child makes the whole tab locked, and the remaining children are
            // not checked.
            if (!isItemPurchased(tabItem.getType(), tabItem.getChildId(), tabsBeingChecked)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> parentBundleIds(String productId) {
        List<String> bundleIds = new ArrayList<String>();
        if (TextUtils.isEmpty(productId)) {
            return bundleIds;
        }
        try {
            // The parent lookup returns comma-separated ids for the lower-case product id. Blank
            // parts are dropped, so "b1, ,b2" gives b1 and b2.
            for (String bundleId : LVATabUtilities.returnParentProductIDsForGivenProductID(productId.toLowerCase()).split(",")) {
                if (!bundleId.trim().equals("")) {
                    bundleIds.add(bundleId.trim());
                }
            }
        } catch (RuntimeException e) {
            // A lookup that throws yields an empty list, and the video then counts only on its own
            // purchase.
            Log.e(TAG, "parentBundleIds - " + e);
        }
        return bundleIds;
    }

    /**
     * Whether the tab asks for a signed-in user ("LockedUntilSignIn" is "1").
     */
    public static boolean tabIsLockedUntilSignIn(Tab tab) {
        // Only the exact value "1" locks the tab; a tab with no properties is not locked.
        return tab != null && tab.getProperties() != null && "1".equals(tab.getProperties().get("LockedUntilSignIn"));
    }

    /**
     * Whether the video is the preview of another video or of a tab; previews play unlocked.
     */
    private static boolean isPreviewVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return false;
        }
        for (Video video : new ArrayList<Video>(LVATabUtilities.vidAppVideos.values())) {
            // A video that names itself as its own preview does not count.
            if (video != null && !videoId.equals(video.getVideoId()) && video.hasPreviewVideo() && videoId.equals(video.getPreviewVideoId())) {
                return true;
            }
        }
        for (Tab tab : new ArrayList<Tab>(LVATabUtilities.vidAppTabs.values())) {
            // Tab previews count in the same way as video previews.
            if (tab != null && tab.getPreviewVideoId() != null && tab.hasPreviewVideo() && videoId.equals(tab.getPreviewVideoId())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- products and purchases

    public static List<String> rentalOptionsForProductID(String productId) {
        List<String> rentalOptions = new ArrayList<String>();
        if (TextUtils.isEmpty(productId)) {
            return rentalOptions;
        }
        if (LVATabUtilities.inAppPurchases != null) {
            // The older catalogue's rentals come first. After them come ids from vidAppProducts
            // that start with the id plus a dot, ignoring case, so "Course1" finds
            // "course1.rent48". Duplicates are skipped by exact string.
            rentalOptions.addAll(LVATabUtilities.rentalOptionsForProductID(productId));
        }
        String prefix = productId.toLowerCase() + ".";
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            if (product != null && product.getProductId() != null
                    && product.getProductId().toLowerCase().startsWith(prefix)
                    && !rentalOptions.contains(product.getProductId())) {
                rentalOptions.add(product.getProductId());
            }
        }
        return rentalOptions;
    }

    /**
     * The products on sale that unlock the video: subscriptions, the video's own product and the
     * bundles holding it. Each id is a product of vidAppProducts that isn't bought yet.
     */
    public static List<String> videoBundleOptions(String videoId) {
        // The LinkedHashSet keeps the order subscriptions, the video's own product, then bundles,
        // and drops an id that shows up twice.
        Set<String> options = new LinkedHashSet<String>();
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            if (product != null && !TextUtils.isEmpty(product.getProductId())
                    && "subscription".equals(product.getProductType()) && !product.getPurchased()) {
                options.add(product.getProductId());
            }
        }
        Video video = videoId == null ? null : LVATabUtilities.vidAppVideos.get(videoId);
        // For a free or blank product only the subscriptions are offered.
        if (video != null && !TextUtils.isEmpty(video.getProductId()) && !isFreeProductId(video.getProductId())) {
            Product own = LVATabUtilities.getProduct(video.getProductId());
            if (own != null && !own.getPurchased()) {
                options.add(own.getProductId());
            }
            for (String bundleId : parentBundleIds(video.getProductId())) {
                Product bundle = LVATabUtilities.getProduct(bundleId);
                if (bundle != null && !bundle.getPurchased()) {
                    options.add(bundle.getProductId());
                }
            }
        }
        return new ArrayList<String>(options);
    }

    /**
     * True when at least one subscription has not been bought.
     */
    public static boolean subscriptionBundlesOnOffer() {
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            if (product != null && !TextUtils.isEmpty(product.getProductId())
                    && "subscription".equals(product.getProductType()) && !product.getPurchased()) {
                return true;
            }
        }
        return false;
    }

    public static boolean appHasProductsAvailableForSale() {
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            if (product != null && !TextUtils.isEmpty(product.getProductId()) && !product.getPurchased()) {
                return true;
            }
        }
        // The older catalogue is checked only once it has been loaded, and the id
        // com.vidapp.dummyproduct is never counted.
        if (LVATabUtilities.inAppPurchases != null) {
            for (LVAInAppPurchase inAppPurchase : LVATabUtilities.inAppPurchases) {
                if (inAppPurchase != null && !TextUtils.isEmpty(inAppPurchase.getProductId())
                        && !inAppPurchase.getProductId().equals("com.vidapp.dummyproduct") && !inAppPurchase.getPurchased()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getStartFreeTrialButtonText() {
        // A custom text wins over both defaults and is localized.
        String customText = GetPropertiesApp.property("CustomStartFreeTrialButtonText");
        if (!customText.equals("")) {
            return LVATabUtilities.getLocalizedString(customText);
        }
        for (Product product : new ArrayList<Product>(LVATabUtilities.vidAppProducts)) {
            // A trial of "" or "0" means there is none. A single unbought subscription with a
            // trial, for example "7", switches the button to Start Free Trial.
            if (product != null && "subscription".equals(product.getProductType()) && !product.getPurchased()
                    && product.getSubscriptionTrial() != null && !product.getSubscriptionTrial().equals("")
                    && !product.getSubscriptionTrial().equals("0")) {
                return LVATabUtilities.getLocalizedString("Start Free Trial");
            }
        }
        return LVATabUtilities.getLocalizedString("Subscribe");
    }

    private static boolean productIsKnown(String productId) {
        // A product is known when either catalogue has it.
        return LVATabUtilities.getProduct(productId) != null
                || (LVATabUtilities.inAppPurchases != null && LVATabUtilities.getIAP(productId) != null);
    }

    /**
     * Starts the Google Play purchase of the product through LVATabUtilities.iabHelper. Only a
     * successful billing answer with a purchase of that product unlocks it. With no product (a
     * sign-in with no purchase waiting for it) there is nothing to buy.
     */
    public static void launchPurchaseFlow(final String productId) {
        // With no product there is only a log line and no message for the user.
        if (TextUtils.isEmpty(productId)) {
            Log.d(TAG, "launchPurchaseFlow - no product being purchased");
            return;
        }
        if (!productIsKnown(productId)) {
            Log.e(TAG, "launchPurchaseFlow - unknown product");
            showMessage("Sorry, this product is not available for purchase.", null);
            return;
        }
        final IabHelper iabHelper = LVATabUtilities.iabHelper;
        // billingServiceReady is a Boolean: only an explicit FALSE blocks the purchase, while null
        // lets the flow start.
        if (iabHelper == null || LVATabUtilities.mainActivity == null || Boolean.FALSE.equals(LVATabUtilities.billingServiceReady)) {
            showMessage("Purchases are not available right now.", "Please check your Google Play account and try again later.");
            return;
        }
        // The pending product is set before the flow starts. recordPurchase clears it on success
        // and a declined terms screen clears it as well.
        LVATabUtilities.productBeingPurchased = productId;
        try {
            // The request code lets the main activity route the result back to this flow.
            iabHelper.launchPurchaseFlow(LVATabUtilities.mainActivity, productId, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.e(TAG, "onIabPurchaseFinished - " + result);
                    // A purchase of any other SKU, compared ignoring case, is not recorded.
                    if (result == null || !result.isSuccess() || purchase == null || !productId.equalsIgnoreCase(purchase.getSku())) {
                        // A cancel by the user, under either the helper's code or the billing
                        // code, ends silently; other failures show the billing message.
                        if (result != null && result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED
                                && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                            showMessage("Sorry, the purchase could not be completed.", result.getMessage());
                        }
                        return;
                    }
                    recordPurchase(purchase);
                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException from the helper is reported to the user as a purchase that
            // is still in progress.
            Log.e(TAG, "launchPurchaseFlow - " + e);
            showMessage("Please wait", "Another purchase is still in progress.");
        }
    }

    private static void recordPurchase(Purchase purchase) {
        // The SKU is used as the product id in both catalogues.
        String productId = purchase.getSku();
        Product product = LVATabUtilities.getProduct(productId);
        if (product != null) {
            // The flag is only set in memory here; the older catalogue's values are also saved
            // through saveIAPPurchasedValues.
            product.setPurchased(true);
        }
        LVAInAppPurchase inAppPurchase = LVATabUtilities.inAppPurchases == null ? null : LVATabUtilities.getIAP(productId);
        if (inAppPurchase != null) {
            inAppPurchase.setPurchased(true);
            LVATabUtilities.saveIAPPurchasedValues();
        }
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            String purchasesAlreadyMade = preferences.getString(PREF_PURCHASES_ALREADY_MADE, "");
            // Ids are compared in lower case. With "a,b" stored, buying "B" changes nothing and
            // buying "c" gives "a,b,c". An empty list splits to a single "", so the first purchase
            // is stored on its own.
            List<String> madeIds = Arrays.asList(purchasesAlreadyMade.toLowerCase().split(","));
            if (!madeIds.contains(productId.toLowerCase())) {
                purchasesAlreadyMade = purchasesAlreadyMade.equals("") ? productId.toLowerCase() : purchasesAlreadyMade + "," + productId.toLowerCase();
            }
            // Both keys are written in one apply.
            preferences.edit().putString(PREF_PURCHASES_ALREADY_MADE, purchasesAlreadyMade)
                    .putBoolean(PREF_ALREADY_MADE_A_PURCHASE, true).apply();
        }
        String email = getCustomerEmail();
        // When no customer is saved yet, the email typed for the purchase becomes the customer
        // email.
        if (email.equals("") && !TextUtils.isEmpty(LVATabUtilities.userEmailAddress)) {
            email = LVATabUtilities.userEmailAddress.trim();
            saveCustomerEmail(email);
        }
        // The pending product is cleared before the server call, so the outcome of that call does
        // not affect it.
        LVATabUtilities.productBeingPurchased = "";

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appIdOrEmpty());
        params.put("email", email);
        params.put("name", LVATabUtilities.userName == null ? "" : LVATabUtilities.userName);
        params.put("secret", LVATabUtilities.userPassword == null ? "" : LVATabUtilities.userPassword);
        params.put("productId", productId);
        params.put("orderId", purchase.getOrderId() == null ? "" : purchase.getOrderId());
        params.put("token", purchase.getToken() == null ? "" : purchase.getToken());
        // The purchase time is sent as a decimal string.
        params.put("purchaseTime", String.valueOf(purchase.getPurchaseTime()));
        params.put("dataSource", dataSourceOrEmpty());
        // The unlock has already happened locally; the server's answer only supplies a customer
        // id, and a failure is only logged.
        postToServer(SAVE_PURCHASE_URL, params, new ListenerResponse() {
            @Override
            public void success(String response) {
                String customerId = readJson(response).optString("customer_id", "");
                if (!customerId.equals("")) {
                    LVATabUtilities.vidappCustomerId = customerId;
                    PurchaseScreen2.newVidappCustomerId = customerId;
                }
            }

            @Override
            public void fail(String message) {
                Log.e(TAG, "Saving the purchase failed - " + message);
            }
        });

        // Closes the purchase screen, broadcasts the unlock and rebuilds the screens.
        returnToAppAfterPurchaseComplete();
        // While the activity is finishing, showMessage logs this text instead of showing it.
        showMessage("Thank you!", "Your purchase is complete.");
    }

    /**
     * Opens the purchase screen for the video. tabPosition is the main tab the purchase started
     * from; that tab is refreshed once the purchase is complete.
     */
    public static void purchaseVideo(String videoId, Video video, int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX, int tabPosition) {
        // When no video is passed it is looked up by id; when videoId is null, the video's own id
        // is used instead.
        if (video == null && videoId != null) {
            video = LVATabUtilities.vidAppVideos.get(videoId);
        }
        if (video == null || LVATabUtilities.mainActivity == null) {
            return;
        }
        if (videoId == null) {
            videoId = video.getVideoId();
        }
        // The purchase screen reads its video from vidAppVideos.
        if (LVATabUtilities.vidAppVideos.get(videoId) == null) {
            // The record is only added when it is missing, so an existing record is never
            // replaced.
            LVATabUtilities.vidAppVideos.put(videoId, video);
        }
        // Kept for returnToAppAfterPurchaseComplete, which refreshes this tab.
        purchaseTabPosition = tabPosition;

        PurchaseScreen2 purchaseScreen = new PurchaseScreen2();
        purchaseScreen.buttonHEX = buttonHEX;
        purchaseScreen.buttonFontHEX = buttonFontHEX;
        purchaseScreen.backgroundHEX = backgroundHEX;
        purchaseScreen.textHEX = textHEX;
        purchaseScreen.setVideoId(videoId);
        purchaseScreen.video = video;
        FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
    }

    /**
     * Closes the purchase screen and shows the app again with the current unlock state.
     */
    public static void returnToAppAfterPurchaseComplete() {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        try {
            // An error while closing the purchase screen is only logged, so the unlock is still
            // broadcast and the screens are still refreshed.
            LVATabUtilities.exitPurchaseScreenIfLoaded();
        } catch (RuntimeException e) {
            Log.e(TAG, "returnToAppAfterPurchaseComplete - " + e);
        }
        sendActionUnlockVideos();
        refreshScreens();
        // Only a tab other than the one on screen needs a detach and attach, because
        // refreshScreens already rebuilt the current one. For example, a purchase started from tab
        // 2 while tab 0 is shown.
        if (purchaseTabPosition >= 0 && TabLayoutNavigator.getFragments() != null
                && purchaseTabPosition < TabLayoutNavigator.getLengthFragments()
                && LVATabUtilities.viewPager != null && purchaseTabPosition != LVATabUtilities.viewPager.getCurrentItem()) {
            LVATabUtilities.detachAndAttachFragment(purchaseTabPosition);
        }
        // Reset so that a later completion that did not come through purchaseVideo does not
        // refresh an old tab.
        purchaseTabPosition = -1;
    }

    /**
     * Rebuilds the current tab and an open details screen, so lock icons and buttons follow the
     * unlock state.
     */
    private static void refreshScreens() {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        detachAndAttachCurrentFragment();
        // Both places where showDetailsScreen can put a details screen are refreshed: over the
        // whole app and inside the tab stack.
        Fragment detailsScreen = LVATabUtilities.mainActivity.getSupportFragmentManager().findFragmentByTag("DetailsScreen");
        if (detailsScreen != null) {
            FullScreenNavigator.refreshFragment(detailsScreen);
        }
        Fragment detailsInTab = TabLayoutNavigator.isNullFragments() ? null : TabLayoutNavigator.findFragmentByTag("DetailsScreen");
        if (detailsInTab != null) {
            TabLayoutNavigator.refreshFragment(detailsInTab);
        }
    }

    // ---------------------------------------------------------------- broadcasts and refresh

    /**
     * Tells the screens that what is unlocked has changed; they read it anew.
     */
    public static void sendActionUnlockVideos() {
        Context context = appContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(LVAConstants.ACTION_UNLOCK_VIDEO);
        // Setting the package keeps the broadcast within this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendActionLockVideos() {
        // The same broadcast is sent; receivers read the unlock state again, so it covers a lock
        // as well.
        sendActionUnlockVideos();
    }

    public static void detachAndAttachCurrentFragment() {
        LVATabUtilities.detachAndAttachCurrentFragment();
    }

    public static boolean vidAppVideosAreLoaded(String tabId) {
        // A null or unknown tab id counts as not loaded.
        Tab tab = tabId == null ? null : LVATabUtilities.vidAppTabs.get(tabId);
        if (tab == null) {
            return false;
        }
        try {
            // A Pivotshare list's media arrive once it is opened, so it opens without them.
            return (tab.allVideosAreLoaded() || tab.isPivotshareTabWithVideosStillToBeLoaded())
                    && !tab.isVHXTabWithVideosStillToBeLoaded() && tab.allYouTubeInformationIsLoaded();
        } catch (RuntimeException e) {
            // A child collection that has not arrived yet.
            Log.e(TAG, "vidAppVideosAreLoaded - " + e);
            return false;
        }
    }

    /**
     * Reloads the React calendar tab.
     */
    public static void updateCalendarFragment() {
        // Null while the tab fragments have not been created yet.
        Fragment[] fragments = TabLayoutNavigator.isNullFragments() ? null : TabLayoutNavigator.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only fragments that are still attached are reloaded.
                if (fragment instanceof CalendarFragment && fragment.isAdded()) {
                    ((CalendarFragment) fragment).reload();
                }
            }
        }
    }

    /**
     * Reloads an open React day screen.
     */
    public static void updateDayFragment() {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        FragmentManager fragmentManager = LVATabUtilities.mainActivity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("DayFragment");
        // instanceof is also false when no fragment has the tag.
        if (fragment instanceof DayFragment && fragment.isAdded()) {
            ((DayFragment) fragment).reload();
        }
    }

    // ---------------------------------------------------------------- screens

    public static void showDetailsScreen(Video video, Tab tab, Fragment fragment, int tabPosition) {
        showDetailsScreen(video, tab, fragment, tabPosition, true);
    }

    /**
     * Opens the details screen of the video: over the whole app when fullScreen, otherwise in the
     * current tab's stack. A click from a fragment that is no longer shown is ignored.
     */
    public static void showDetailsScreen(Video video, Tab tab, Fragment fragment, int tabPosition, boolean fullScreen) {
        // A video id is required, because the details screen reads its record by id.
        if (video == null || TextUtils.isEmpty(video.getVideoId()) || LVATabUtilities.mainActivity == null) {
            return;
        }
        // A null fragment is allowed, for callers that are not fragments.
        if (fragment != null && !fragment.isAdded()) {
            return;
        }
        // The details screen reads the full record from vidAppVideos by id.
        if (LVATabUtilities.vidAppVideos.get(video.getVideoId()) == null) {
            LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
        }
        VideoDetailScreen2 detailScreen = new VideoDetailScreen2();
        detailScreen.setVideoId(video.getVideoId());
        detailScreen.setTab(tab);
        detailScreen.setTabPosition(tabPosition);
        detailScreen.setFullScreen(fullScreen);
        // When the tab stack is not available, the screen opens over the whole app even if
        // fullScreen is false.
        if (fullScreen || TabLayoutNavigator.isNullFragments() || LVATabUtilities.viewPager == null) {
            FullScreenNavigator.open(detailScreen, "DetailsScreen");
        } else {
            TabLayoutNavigator.add(detailScreen, "DetailsScreen");
        }
    }

    /**
     * Starts the app with the onboarding and sign-in screens.
     */
    public static void showLoginScreenLaunchApp() {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        LVATabUtilities.openWelcomeScreen();
    }

    /**
     * Offers sign-in, and a subscription when one is on sale, for content locked until sign-in.
     */
    public static void showPurchaseSubscriptionAlert() {
        // The neutral Subscribe button is offered only while an unbought subscription exists.
        showSignInOrSubscribeAlert(LVATabUtilities.getLocalizedString("Please sign in"),
                LVATabUtilities.getLocalizedString("This content is available to signed-in members."),
                subscriptionBundlesOnOffer() ? LVATabUtilities.getLocalizedString("Subscribe") : null);
    }

    /**
     * Asks a user who isn't signed in to sign up or sign in before watching.
     */
    public static void forceUseSignUpBeforeWatchVideo() {
        showSignInOrSubscribeAlert(LVATabUtilities.getLocalizedString("Please sign up to watch"),
                LVATabUtilities.getLocalizedString("Create a free account or sign in to watch this video."),
                LVATabUtilities.getLocalizedString("Sign Up"));
    }

    /**
     * Sign In is the positive button, Cancel only closes the dialog, and the third button is added
     * only when a label is given.
     */
    private static void showSignInOrSubscribeAlert(String title, String message, String subscribeButton) {
        if (LVATabUtilities.mainActivity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(LVATabUtilities.getLocalizedString("Sign In"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openSignInScreen();
                    }
                })
                .setNegativeButton(LVATabUtilities.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        if (subscribeButton != null) {
            builder.setNeutralButton(subscribeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    openSubscriptionScreen();
                }
            });
        }
        builder.show();
    }

    private static Video subscriptionPlaceholderVideo() {
        Video video = new Video();
        video.setVideoId("-1111");
        video.setTitle("This video is part of a subscription");
        // Each call puts a fresh record under "-1111" into vidAppVideos, replacing the one before.
        // Search and the downloads list skip this id.
        LVATabUtilities.vidAppVideos.put("-1111", video);
        return video;
    }

    private static void openSignInScreen() {
        PurchaseScreen purchaseScreen = new PurchaseScreen();
        // Sign-in opens PurchaseScreen with its login view shown, while subscribing opens
        // PurchaseScreen2.
        purchaseScreen.setShowLoginScreen(true);
        purchaseScreen.buttonHEX = GetPropertiesApp.getTextHighlight();
        purchaseScreen.buttonFontHEX = Color.WHITE;
        purchaseScreen.backgroundHEX = GetPropertiesApp.getBackground();
        purchaseScreen.textHEX = GetPropertiesApp.getColorText();
        purchaseScreen.video = subscriptionPlaceholderVideo();
        purchaseScreen.setVideoId("-1111");
        FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
    }

    private static void openSubscriptionScreen() {
        PurchaseScreen2 purchaseScreen = new PurchaseScreen2();
        purchaseScreen.buttonHEX = GetPropertiesApp.getTextHighlight();
        purchaseScreen.buttonFontHEX = Color.WHITE;
        purchaseScreen.backgroundHEX = GetPropertiesApp.getBackground();
        purchaseScreen.textHEX = GetPropertiesApp.getColorText();
        purchaseScreen.video = subscriptionPlaceholderVideo();
        purchaseScreen.setVideoId("-1111");
        FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
    }

    /**
     * Listener of the terms screen opened over a purchase screen: declining the terms drops the
     * purchase that was waiting for them.
     */
    public static ListenerTermActions getListenerTermActions() {
        return new ListenerTermActions() {
            @Override
            public void onClickAccept(String parentScreen) {
                Log.d(TAG, "Terms accepted on " + parentScreen);
                LVATabUtilities.hideKeyboard();
            }

            @Override
            public void onClickDecline(String parentScreen) {
                Log.d(TAG, "Terms declined on " + parentScreen);
                // Clearing the pending product drops the purchase that was waiting for the terms.
                LVATabUtilities.productBeingPurchased = "";
                LVATabUtilities.hideKeyboard();
            }
        };
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays the video from the entry time ("hh:mm:ss", "mm:ss" or seconds) in the player
     * activity: a downloaded video from its file, otherwise streamed. A locked video is not
     * played; its Pivotshare preview plays instead when it has one, otherwise the purchase screen
     * opens.
     */
    public static void playVideo(Video video, String entryTime) {
        if (video == null || LVATabUtilities.mainActivity == null) {
            return;
        }
        // An empty entry time starts playback at 0.
        String startTime = TextUtils.isEmpty(entryTime) ? "0" : entryTime;
        // A preview of another video or of a tab plays even while it is locked.
        boolean unlocked = isItemPurchased("video", video.getVideoId()) || isPreviewVideo(video.getVideoId());
        if (!unlocked) {
            if (!TextUtils.isEmpty(video.getPivotsharePreviewVideoUrl())) {
                // The preview plays from 0, with no LD, SD or HD choices.
                startPlayer(video.getVideoId(), video.getPivotsharePreviewVideoUrl(), "", "", "", "0");
            } else {
                ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(video);
            }
            return;
        }
        // The download check needs a context. A downloaded file is played in preference to
        // streaming.
        if (LVATabUtilities.context != null && video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
            LVATabUtilities.playVideoFromFile(video, startTime);
            return;
        }
        String ld = video.getLDFileUrl();
        String sd = video.getSDFileUrl();
        String hd = video.getHDFileUrl();
        // The stream address is used as the main source, with the download address as its
        // fallback.
        String best = video.getHlsFileUrl();
        if (TextUtils.isEmpty(best)) {
            best = video.getDownloadFileUrl();
        }
        if (TextUtils.isEmpty(ld) && TextUtils.isEmpty(sd) && TextUtils.isEmpty(hd) && TextUtils.isEmpty(best)) {
            // With no addresses at all, the older catalogue is tried by the original file name,
            // provided it has been loaded.
            if (!TextUtils.isEmpty(video.getOriginalFilename()) && LVATabUtilities.vimeoSD != null) {
                // Older apps keep their renditions in the vimeo catalogue by file name.
                LVATabUtilities.playVideo(video.getOriginalFilename(), startTime);
            } else {
                showMessage("Sorry, this video is temporarily unavailable.", "Please try again later.");
            }
            return;
        }
        startPlayer(video.getVideoId(), best == null ? "" : best, ld, sd, hd, startTime);
    }

    private static void startPlayer(String videoId, String source, String ld, String sd, String hd, String entryTime) {
        Intent intent = new Intent(LVATabUtilities.mainActivity, LVATabUtilities.WatchVideoClass);
        // The main source goes under EXTRA_VIDEO_TITLE, and an empty rendition is passed as "".
        intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE, source);
        intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD, ld == null ? "" : ld);
        intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_SD, sd == null ? "" : sd);
        intent.putExtra(LVAConstants.EXTRA_VIDEO_TITLE_HD, hd == null ? "" : hd);
        intent.putExtra(LVAConstants.EXTRA_VIDEO_IN_TIME, entryTime);
        intent.putExtra(LVAConstants.EXTRA_VIDEO_ID, videoId);
        LVATabUtilities.mainActivity.startActivity(intent);
    }

    /**
     * The downloaded videos, by title.
     */
    public static Video[] getDownloadedVideos() {
        List<Video> downloads = new ArrayList<Video>();
        if (LVATabUtilities.context == null) {
            return new Video[0];
        }
        for (Video video : new ArrayList<Video>(LVATabUtilities.vidAppVideos.values())) {
            // The "-1111" record is excluded from the downloads list.
            if (video != null && !TextUtils.isEmpty(video.getVideoId()) && !video.getVideoId().equals("-1111")
                    && video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
                downloads.add(video);
            }
        }
        Collections.sort(downloads, new Comparator<Video>() {
            @Override
            public int compare(Video one, Video two) {
                // String.valueOf turns a null title into "null", so the sort never throws on a
                // missing title.
                return String.valueOf(one.getTitle()).compareToIgnoreCase(String.valueOf(two.getTitle()));
            }
        });
        return downloads.toArray(new Video[0]);
    }

    // ---------------------------------------------------------------- search

    /**
     * Fills LVATabUtilities.tabSearchResults and videoSearchResults with the tabs whose name and
     * the videos whose title contain the text, ignoring case, each sorted by name.
     */
    public static void returnVidAppSearchResult(CharSequence searchText) {
        // The lists are cleared first, so a blank query leaves both of them empty.
        LVATabUtilities.tabSearchResults.clear();
        LVATabUtilities.videoSearchResults.clear();
        String query = searchText == null ? "" : searchText.toString().trim().toLowerCase();
        if (query.equals("")) {
            return;
        }
        for (Tab tab : new ArrayList<Tab>(LVATabUtilities.vidAppTabs.values())) {
            // The search screen's own tab is left out of the results.
            if (tab != null && tab.getName() != null && !"SearchScreen".equals(tab.getTabId())
                    && tab.getName().toLowerCase().contains(query)) {
                LVATabUtilities.tabSearchResults.add(tab);
            }
        }
        for (Video video : new ArrayList<Video>(LVATabUtilities.vidAppVideos.values())) {
            if (video != null && video.getTitle() != null && !"-1111".equals(video.getVideoId())
                    && video.getTitle().toLowerCase().contains(query)) {
                LVATabUtilities.videoSearchResults.add(video);
            }
        }
        Collections.sort(LVATabUtilities.tabSearchResults, new Comparator<Tab>() {
            @Override
            public int compare(Tab one, Tab two) {
                return one.getName().compareToIgnoreCase(two.getName());
            }
        });
        Collections.sort(LVATabUtilities.videoSearchResults, new Comparator<Video>() {
            @Override
            public int compare(Video one, Video two) {
                return one.getTitle().compareToIgnoreCase(two.getTitle());
            }
        });
    }

    // ---------------------------------------------------------------- labels

    private static String label(String propertyName, String defaultLabel) {
        String custom = GetPropertiesApp.property(propertyName);
        // Both the custom text and the default are passed through localization.
        return LVATabUtilities.getLocalizedString(custom.equals("") ? defaultLabel : custom);
    }

    public static String getVideoDetailsScreenAboutLabel() {
        return label("CustomVideoDetailsScreenAboutLabel", "About");
    }

    public static String getVideoDetailsScreenResourcesLabel() {
        return label("CustomVideoDetailsScreenResourcesLabel", "Resources");
    }

    public static String getVideoDetailsScreenUpNextLabel() {
        return label("CustomVideoDetailsScreenUpNextLabel", "Up Next");
    }

    public static String getVideoDetailsScreenCommentsLabel() {
        return label("CustomVideoDetailsScreenCommentsLabel", "Comments");
    }

    public static String getCollectionsScreenCollectionsLabel() {
        return label("CustomCollectionsScreenCollectionsLabel", "Collections");
    }

    public static String getCollectionsScreenAboutLabel() {
        return label("CustomCollectionsScreenAboutLabel", "About");
    }

    // ---------------------------------------------------------------- server calls and dialogs

    private static String appIdOrEmpty() {
        // A failed lookup gives "", so the request is still sent.
        try {
            String appId = LVATabUtilities.getAppId();
            return appId == null ? "" : appId;
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String dataSourceOrEmpty() {
        try {
            String dataSource = LVATabUtilities.getDataSource();
            return dataSource == null ? "" : dataSource;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * A null or non-JSON text gives an empty object, so optString returns its defaults.
     */
    private static JSONObject readJson(String text) {
        if (text == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text.trim());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Posts the form to the app server. A 2xx answer goes to success() with its body; anything else
     * to fail() with the server's "error" text, or a description of the network error.
     */
    private static void postToServer(String address, final Map<String, String> params, final ListenerResponse listener) {
        RequestQueue queue = LVATabUtilities.volleyRequestQueue;
        if (queue == null) {
            // With no queue the listener fails at once, before this method returns.
            listener.fail("Can't connect to the internet.");
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Config.url(address), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.fail(describeError(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The map is sent as the POST form fields.
                return params;
            }
        };
        // Caching is off, so every post reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    private static String describeError(VolleyError error) {
        // A missing connection is reported before any response body is looked at.
        if (error instanceof NoConnectionError) {
            return "Can't connect to the internet.";
        }
        NetworkResponse response = error == null ? null : error.networkResponse;
        if (response != null && response.data != null) {
            // The body is decoded with the platform's default charset. A JSON "error" field wins;
            // otherwise the status code is shown, for example "Server error 500".
            String message = readJson(new String(response.data)).optString("error", "");
            if (!message.equals("")) {
                return message;
            }
            return "Server error " + response.statusCode;
        }
        // With no response at all, such as on a timeout, Volley's message is used, or a generic
        // text when it has none.
        return error == null || error.getMessage() == null ? "Something went wrong. Please try again later." : error.getMessage();
    }

    private static void showMessage(String title, String message) {
        // An activity that is finishing cannot show a dialog, so the text is logged instead.
        if (LVATabUtilities.mainActivity == null || LVATabUtilities.mainActivity.isFinishing()) {
            Log.e(TAG, title + (message == null ? "" : " - " + message));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        // Without a message the dialog shows only the title.
        if (message != null) {
            builder.setMessage(message);
        }
        builder.show();
    }
}
