/*
 * Runs a full-screen onboarding pager and an email sign-in page. It reads the "OnboardingScreens"
 * app property, a JSON array, into drawable ids. It shows one pager page per image, with a row of
 * dots and skip and close buttons over a background image loaded by Glide. Positions at or past
 * the image count show a login layout instead. That layout checks the email by data source:
 * Kajabi/DAP, Pivotshare/MemberPress, or otherwise a VHX customer lookup, followed by a sign-in
 * email and polling of a status URL. The activity and its fragments share static fields, chiefly
 * totalPages, page, imageResourceIds, isEmailMatch, emailUser and the looked-up views, so changing
 * any of them affects every page.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.IntegrationKajabi;
import com.brideno.core.IntegrationVHX;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.LoginHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingActivity extends Activity {

    /**
     * TAG is the log tag; LOGIN and RESEND_EMAIL are login button captions, and
     * setUpSuccessfulLogin switches the button to RESEND_EMAIL.
     */
    static final String TAG = "PagerActivity",
            LOGIN = "Login",
            RESEND_EMAIL = "Resend mail";
    /**
     * Public statics shared with the fragments and other classes: isEmailLoggedIn is copied from
     * LoginScreen on each load, and isEmailMatch switches the login page into its check-your-inbox
     * state once one customer matched.
     */
    public static Boolean isEmailLoggedIn = false, isEmailMatch = false;
    SectionsPagerAdapter mSectionsPagerAdapter;
    static ArrayList<Integer> imageResourceIds;
    /**
     * page is the selected pager index and, being static, is restored by setCurrentItem in
     * onCreate. totalPages is both the adapter's item count and the switch for single-page mode in
     * several methods.
     */
    static int page, backgroundResourceId, totalPages;
    private static ViewPager mViewPager;
    static LinearLayout indicators;
    static RelativeLayout backgroundLL;
    /**
     * Starts true and is cleared by the skip and close buttons; once false, later onboarding
     * launches load no images and show a single page.
     */
    public static boolean isFirstLoad = true;
    /**
     * emailUser holds the address shown in the inbox message and used for resends; customerID
     * holds the id of the matched customer for the save calls.
     */
    public static String emailUser = "", customerID = "";
    private boolean isBlurred = false;
    static View bgTopShadow;
    public static ImageButton mCloseBtn;
    static TextView mSkipBtn;
    static CoordinatorLayout mCoordinator;
    static ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BRIDENO", "OnBoardingActivity onCreate()");
        setContentView(R.layout.activity_on_boarding);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Registers this instance globally, so the static fragment code, showEmailMatch and
        // loadBackground's listener can reach the activity and its adapter.
        LVATabUtilities.onBoardingActivity = this;
        // Order matters: the static view fields must be looked up first, loadDataForOnBoarding
        // must fill imageResourceIds before the dots are built from it, and totalPages must be set
        // before the adapter first asks for its count.
        setUpLayoutLogin();
        loadDataForOnBoarding();
        setUpIndicatorsAndButtons();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Restores the page last selected in this process, since page is static.
        mViewPager.setCurrentItem(page);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Keeps the static page index in step with the pager so the dots and the restored
                // position match the visible page.
                page = i;
                updateIndicatorsAndButtons(page);
                // If the background was marked blurred, reload it from its resource to replace the
                // blurred copy, then clear the flag.
                if (isBlurred) {
                    loadBackground();
                    isBlurred = false;
                }

                // Hides any open keyboard, for example one left open by the login page's email
                // field, using the pager's window token; flag 0 means no special hide conditions.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                IBinder binder = mViewPager.getWindowToken();
                inputManager.hideSoftInputFromWindow(binder, 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSkipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isFirstLoad makes the next onboarding launch skip the image pages and
                // show only one page.
                isFirstLoad = false;
                finish();
            }
        });

        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstLoad = false;
                finish();
            }
        });

        // Needed because the listener does not fire for the initial page, so without this call the
        // first dot would not be highlighted.
        updateIndicatorsAndButtons(page);
    }

    /**
     * Repaints every dot: the selected one gets the selected drawable tinted with the app's
     * highlight colour, and the rest get the unselected drawable. It then lays out the buttons for
     * single-page or multi-page mode.
     */
    void updateIndicatorsAndButtons(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            Drawable d;
            if (i == position) {
                // The property is used without its "#", so a value like FF8800 becomes "#FF8800".
                // Color.parseColor throws IllegalArgumentException for anything that is not a
                // valid colour string.
                String highlightColour = LVATabUtilities.getAppProperty("HighlightHEX");
                d = getResources().getDrawable(R.drawable.indicator_selected);
                // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the
                // highlight colour.
                d.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + highlightColour), PorterDuff.Mode.SRC_IN));
            } else {
                d = getResources().getDrawable(R.drawable.indicator_unselected);
            }

            if (d != null)
                indicators.getChildAt(i).setBackground(d);
        }

        // Single-page mode, whether the user is logged in, a later launch, or after an email
        // match, shows a close button instead of dots, skip button and top shadow.
        if (totalPages == 1) {
            indicators.setVisibility(View.GONE);
            mSkipBtn.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.VISIBLE);
            bgTopShadow.setVisibility(View.GONE);
        } else {
            // The skip button gets a rounded background (corner radius 9) filled with the app's
            // text highlight colour.
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setCornerRadius(9);
            buttonBackground.setColor(GetPropertiesApp.getTextHighlight());
            mSkipBtn.setBackground(buttonBackground);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_on_boarding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills imageResourceIds and possibly backgroundResourceId from the JSON property, or forces
     * single-page mode. For example,
     * [{"Type":"background","ImageName":"bg.png"},{"Type":"image","ImageName":"p1.jpg"}] sets
     * backgroundResourceId to the drawable "bg" and the list to [id of "p1"].
     */
    private void loadDataForOnBoarding() {
        String jsonStringWithOnboardingData;
        jsonStringWithOnboardingData = LVATabUtilities.appProperties.get("OnboardingScreens");
        Log.d("BRIDENO", "loadDataForOnBoarding - " + jsonStringWithOnboardingData);
        // The list is rebuilt on every create, so entries never pile up across launches.
        imageResourceIds = new ArrayList<>();

        isEmailLoggedIn = LoginScreen.isEmailLoggedIn;
        // Returning here leaves the list empty, so position 0 is at or past the image count and
        // the only page is the login page.
        if (!isFirstLoad || isEmailLoggedIn) {
            totalPages = 1;
            return;
        }

        // With no property the list stays empty, and setUpIndicatorsAndButtons later derives
        // totalPages from zero dots unless single-page mode applies.
        if (jsonStringWithOnboardingData == null)
            return;

        try {
            JSONArray jsonArray = new JSONArray(jsonStringWithOnboardingData);
            for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {
                JSONObject jsonObject = jsonArray.getJSONObject(arrayIndex);
                // A missing "Type" or "ImageName" key throws JSONException and ends the loop.
                // Entries added before that point stay in the list.
                String type = jsonObject.getString("Type");
                String imageName;
                int imgId;
                LVATabUtilities.getAppId();

                // Entries of any type other than "background" and "image" are skipped. If there
                // are several "background" entries, the last one wins.
                if (type.equals("background")) {
                    imageName = jsonObject.getString("ImageName");
                    imageName = getFileNameWithoutExtension(imageName);
                    // getIdentifier returns 0 when no drawable has that name, and that 0 is stored
                    // as is.
                    imgId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    backgroundResourceId = imgId;
                } else if (type.equals("image")) {
                    imageName = jsonObject.getString("ImageName");
                    imageName = getFileNameWithoutExtension(imageName);
                    imgId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    imageResourceIds.add(imgId);
                }
            }

        } catch (JSONException e) {
            // Couldn't get json
            e.printStackTrace();
        }
    }

    /**
     * Adds one 16x16-pixel dot per image id, with a 16-pixel end margin, all sharing one
     * LayoutParams object. It then starts loading the background and sets totalPages.
     */
    private void setUpIndicatorsAndButtons() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
        lp.setMarginEnd(16);
        int size = imageResourceIds.size();
        if (LVATabUtilities.getDataSource().equals("VidApp"))
            size = imageResourceIds.size();
        for (int i = 0; i < size; i++) {
            ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(lp);
            imgView.setBackgroundResource(R.drawable.indicator_unselected);
            indicators.addView(imgView);
        }
        // loadBackground reads totalPages only when Glide reports the image ready, not at this
        // call.
        loadBackground();

        // For example, three image entries on a first launch give three dots and three pages; a
        // logged-in user or a later launch gives one page.
        totalPages = (isEmailLoggedIn || !isFirstLoad) ? 1 : indicators.getChildCount();
    }

    /**
     * Looks up every view the activity and fragments use and stores them in static fields. It must
     * run after setContentView and before any other setup.
     */
    private void setUpLayoutLogin() {
        mSkipBtn = (TextView) findViewById(R.id.intro_btn_skip);
        mCloseBtn = (ImageButton) findViewById(R.id.intro_btn_close);
        mCoordinator = (CoordinatorLayout) findViewById(R.id.main_content);
        indicators = (LinearLayout) findViewById(R.id.intro_indicator_list);
        backgroundLL = (RelativeLayout) findViewById(R.id.bg_linear);
        bgTopShadow = findViewById(R.id.bg_top_shadow);
        backgroundImage = (ImageView) findViewById(R.id.bg_on_boarding);
        mViewPager = (ViewPager) findViewById(R.id.container);
    }

    /**
     * Builds one PlaceholderFragment per position, with the count taken from the static
     * totalPages. Changing totalPages and calling notifyDataSetChanged therefore changes the page
     * count.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private long baseId = 0;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only called when the manager has no fragment for this position; the position goes
            // into the fragment's arguments.
            return PlaceholderFragment.newInstance(position);
        }

        public void notifyChangeInPosition(int n) {
            baseId += getCount() + n;
        }

        @Override
        public int getCount() {
            return totalPages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for positions 0 to 2; any other position gets null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Each position doubles as its item id, so a fragment manager tag depends only on the
            // position.
            return position;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE causes viewpager to discard old fragment and create a new one for the given position
            return POSITION_NONE;
        }
    }

    /**
     * One pager page. It shows either an image or, for positions at or past the image count, the
     * sign-in form with its network calls. Several fields are static, so the static showEmailMatch
     * sees the views of the most recently built login page.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        ImageView img;
        TextView loginTitleTV, loginSubTitleTV;
        /**
         * Static so showEmailMatch and completeLogin read the email field of whichever login page
         * was built last.
         */
        static EditText emailEdt, passwordEdt;
        Button loginBtn;
        static LinearLayout loginPageSuccess;
        LinearLayout loginPage;
        static boolean mUserSeen = false;
        LinearLayout progressLL;
        /**
         * Set true while a login request is in flight and cleared when a VHX lookup ends, whether
         * by a match or by the not-found dialog.
         */
        boolean waitingForPurchaseQueryToReturn = false;
        /**
         * Counts 202 replies while polling the status URL; it is per fragment instance and reset
         * to 0 once the limit is reached.
         */
        public int counter = 0;

        /**
         * Stores the position in the arguments bundle, which the framework keeps when it recreates
         * the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Log.d("BRIDENO", "PlaceholderFragment onCreateView() postion - " + getArguments().getInt(ARG_SECTION_NUMBER));
            // For example, with two images, positions 0 and 1 show images and position 2 would
            // show the login page. When totalPages is forced to 1 with an empty list, position 0
            // is the login page.
            if (getArguments().getInt(ARG_SECTION_NUMBER) >= imageResourceIds.size()) {
                return setUpLoginPage(inflater.inflate(R.layout.fragment_on_boarding_login, container, false));
            }
            View rootView = inflater.inflate(R.layout.fragment_on_boarding, container, false);

            img = (ImageView) rootView.findViewById(R.id.section_img);
            int imgId = imageResourceIds.get(getArguments().getInt(ARG_SECTION_NUMBER));
            // Loads through the global context rather than the fragment, and center-crops the
            // image to fill the view.
            Glide.with(LVATabUtilities.context).load(imgId)
                    .centerCrop()
                    .into(img);

            return rootView;
        }

        /**
         * The page without an image is the sign-in page; once an email has matched it shows the
         * check-your-inbox state.
         */
        private View setUpLoginPage(View loginView) {
            loginPage = (LinearLayout) loginView.findViewById(R.id.onboarding_login_page);
            loginTitleTV = (TextView) loginView.findViewById(R.id.onboarding_login_title);
            loginSubTitleTV = (TextView) loginView.findViewById(R.id.onboarding_login_subtitle);
            emailEdt = (EditText) loginView.findViewById(R.id.onboarding_login_email);
            loginBtn = (Button) loginView.findViewById(R.id.onboarding_login_button);
            progressLL = (LinearLayout) loginView.findViewById(R.id.onboarding_login_progress);
            // isEmailMatch is static, so when showEmailMatch sets it and the adapter rebuilds this
            // page, the new view opens in the inbox state.
            if (isEmailMatch) {
                setUpSuccessfulLogin();
            } else {
                setUpEmailLogin();
            }
            return loginView;
        }

        @Override
        public void onPause() {
            super.onPause();
            InputMethodManager inputManager = (InputMethodManager) LVATabUtilities.onBoardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        /**
         * Attaches the login button handler. It validates the email, then sends it to one of three
         * login paths chosen by data source and shows a spinner while waiting.
         */
        public void setUpEmailLogin() {
            loginBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("BRIDENO", "OnboardingActivity Login! Email is - " + emailEdt.getText().toString());

                    // Empty and malformed addresses are checked on the trimmed text. The branches
                    // below still send the untrimmed text.
                    if (emailEdt.getText().toString().trim().equals("")
                            || !LVATabUtilities.isEmailValid(emailEdt.getText().toString().trim())) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        alert.setTitle("Please enter your email address!");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.show();
                    } else {
                        // String.matches must match the whole string, so only exactly "Kajabi" or
                        // "DAP" take this path, and the same holds for the next branch.
                        if (LVATabUtilities.getDataSource().matches("Kajabi|DAP")) {
                            IntegrationKajabi.getCustomer(emailEdt.getText().toString(), loginBtn.getContext());
                        } else if (LVATabUtilities.getDataSource().matches("Pivotshare|MemberPress")) {
                            Utilities.ListenerResponse listenerResponse = new Utilities.ListenerResponse() {
                                @Override
                                public void success(String status) {
                                    // Only the active-user status acts; any other success status
                                    // leaves the spinner showing and nothing else happens.
                                    if (status.equals(PurchaseScreen2.Vidapp_User_Active)) {
                                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                .setTitle("Success!").setMessage("Thanks for signing in!")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        Utilities.sendActionUnlockVideos();
                                                    }
                                                }).show();

                                        // Simulates the close button, which clears isFirstLoad and
                                        // finishes the onboarding activity, before the login flag
                                        // is set and the login handler runs.
                                        mCloseBtn.callOnClick();

                                        LoginScreen.isEmailLoggedIn = true;
                                        LoginHandler.loginHandler();
                                    }
                                }

                                @Override
                                public void fail(String error) {
                                    new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                            .setTitle("Sorry, we couldn't find a user that matches your login details")
                                            .setMessage("Please check your login details and try again.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Dismissing the failure dialog rebuilds the current
                                                    // fragment.
                                                    Utilities.detachAndAttachCurrentFragment();
                                                }
                                            }).show();
                                }
                            };

                            // Customer login reads the email and an empty password from these
                            // globals, so they must be set before the call.
                            LVATabUtilities.userEmailAddress = emailEdt.getText().toString();
                            LVATabUtilities.userPassword = "";
                            Utilities.customerLogin(listenerResponse);

                            // The spinner replaces whatever the progress area held; it is added
                            // after the request is queued because the response arrives
                            // asynchronously.
                            progressLL.removeAllViews();

                            ProgressBar spinner = new ProgressBar(LVATabUtilities.context);
                            spinner.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                            progressLL.addView(spinner);

                            waitingForPurchaseQueryToReturn = true;
                        } else {
                            Log.e("BRIDENO", "Sending VHX login!");
                            String url = Config.url("https://api.vhx.tv/customers?email=" + Uri.encode(emailEdt.getText().toString()));
                            JsonObjectRequest getLoginCustomers = new JsonObjectRequest(Request.Method.GET, url, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.e("BRIDENO", "Response for VHX Login - " + response.toString());
                                            try {

                                                JSONObject embeddedObject = response.getJSONObject("_embedded");
                                                JSONArray customersForThisEmail = embeddedObject.getJSONArray("customers");

                                                Log.e("BRIDENO", "customersForThisEmail - " + customersForThisEmail);

                                                // Exactly one customer counts as a match. Zero or
                                                // several customers both take the not-found path.
                                                if (customersForThisEmail.length() == 1) {
                                                    // Called before the id is saved, so the adapter
                                                    // switches to the inbox state even if the saving
                                                    // steps below throw.
                                                    showEmailMatch();

                                                    try {
                                                        OnBoardingActivity.customerID = customersForThisEmail.getJSONObject(0).getString("id");
                                                        Utilities.saveCustomerEmail(emailEdt.getText().toString());
                                                        Utilities.saveExternalCustomerID(customerID);

                                                        IntegrationVHX.getVHXData("checkVHXPurchasedProducts");
                                                        Utilities.saveSubscriberLogin(emailEdt.getText().toString(), "VHX", OnBoardingActivity.customerID, "");
                                                        Log.e("BRIDENO", "Customer ID - " + OnBoardingActivity.customerID);
                                                        waitingForPurchaseQueryToReturn = false;
                                                        Log.e("BRIDENO", "Login complete! Pressing back if necessary to remove login and details screens!");

                                                        // Also stores the email in the package's private
                                                        // SharedPreferences; commit writes synchronously.
                                                        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("VHXCustomerEmail", emailEdt.getText().toString()).commit();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Runs after the inner try whether or not it threw,
                                                    // so completion does not depend on the save steps
                                                    // succeeding.
                                                    completeLogin();
                                                } else {
                                                    Log.e("BRIDENO", "Email not found!");
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                                    progressLL.removeAllViews();
                                                    alert.setTitle("Login Failed").setTitle("Sorry, we can't find a user with that email address.");
                                                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            waitingForPurchaseQueryToReturn = false;
                                                            Utilities.detachAndAttachCurrentFragment();
                                                        }
                                                    });
                                                    alert.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e("BRIDENO", "VHX Login JSON Request Error");
                                    // Compares exact classes, so only a plain NoConnectionError
                                    // gets the offline dialog; every other error gets the generic
                                    // dialog, whose OK button does nothing.
                                    if (error.getClass().equals(NoConnectionError.class)) {
                                        AlertDialog.Builder alertNoInternet = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                        progressLL.removeAllViews();
                                        alertNoInternet.setTitle("Can't connect to the internet.").setMessage("Please check your connection or try again later.");
                                        alertNoInternet.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Utilities.detachAndAttachCurrentFragment();
                                            }
                                        });
                                        alertNoInternet.show();
                                    } else {
                                        progressLL.removeAllViews();
                                        new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                .setTitle("Sorry, we couldn't check your login details.")
                                                .setMessage("Please try again later.")
                                                .setPositiveButton("OK", null).show();
                                    }
                                    error.printStackTrace();
                                }
                            }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    HashMap<String, String> headers = new HashMap<>();
                                    // The customers lookup is authorised with the Authorization
                                    // header taken as is from the "VHXHttpBasicAuthCredentials"
                                    // property.
                                    headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
                                    return headers;
                                }
                            };
                            LVATabUtilities.volleyRequestQueue.add(getLoginCustomers);

                            progressLL.removeAllViews();

                            ProgressBar spinner = new ProgressBar(LVATabUtilities.context);
                            spinner.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                            progressLL.addView(spinner);

                            waitingForPurchaseQueryToReturn = true;
                        }
                    }
                }
            });
        }

        /**
         * POSTs the client id, client secret and email as JSON to the login endpoint. The response
         * handling runs from the parse hooks rather than from the listeners, through
         * handleResultForEmailConfirmation.
         */
        public void sendVHXLoginConfirmationEmail(final String email) {
            Log.e("BRIDENO", "sendVHXLoginConfirmationEmail");

            try {
                String url = Config.url("https://www.vhx.tv/login.json");
                Log.e("BRIDENO", "URL - " + url);
                JSONObject jsonRequestObject = new JSONObject();

                jsonRequestObject.put("client_id", LVATabUtilities.getAppProperty("VHXClientID"));
                jsonRequestObject.put("client_secret", LVATabUtilities.getAppProperty("VHXClientSecret"));
                jsonRequestObject.put("email", email);
                final String jsonRequestObjString = jsonRequestObject.toString();

                JsonObjectRequest sendEmailConfirmationRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequestObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("BRIDENO", "Response for send email confirmation - " + response.toString());


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("BRIDENO", "Response for send email confirmation - " + error.networkResponse);
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        try {
                            // Sends the same JSON text built above, encoded as UTF-8, as the
                            // request body.
                            return jsonRequestObjString == null ? null : jsonRequestObjString.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonRequestObjString, "utf-8");
                            return null;
                        }
                    }

                    // Volley calls this on its worker thread before delivery. The raw response
                    // goes to handleResultForEmailConfirmation before the body is parsed into a
                    // JSONObject.
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                        Log.e("BRIDENO", "parseNetworkResponse");
                        handleResultForEmailConfirmation(response);
                        try {
                            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            return Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            return Response.error(new ParseError(je));
                        }
                    }

                    @Override
                    protected VolleyError parseNetworkError(VolleyError volleyError) {
                        // Error responses also reach the handler, so a reply carrying a status_url
                        // starts polling even when Volley treats it as an error.
                        handleResultForEmailConfirmation(volleyError.networkResponse);
                        return super.parseNetworkError(volleyError);
                    }

                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };

                LVATabUtilities.volleyRequestQueue.add(sendEmailConfirmationRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Logs the known failure codes (404, 0, 401). For any other code it reads the body as
         * JSON, and if "status_url" is present and non-empty, it starts polling that URL.
         */
        public void handleResultForEmailConfirmation(NetworkResponse response) {
            String json = "";
            // Errors without a server response (e.g. no connection) carry no network response
            if (response == null) {
                return;
            }
            switch (response.statusCode) {
                case 404:
                    Log.e("BRIDENO", "handleResultForEmailConfirmation - No user is set up with this email");
                    break;
                case 0:
                    Log.e("BRIDENO", "handleResultForEmailConfirmation - Oops, there was a server error");
                    break;
                case 401:
                    Log.e("BRIDENO", "handleResultForEmailConfirmation - 401 Unauthorized, check client id & secret");
                    break;
                default:
                    if (response.data != null) {
                        try {
                            json = new String(response.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        JSONObject jsonResult = new JSONObject(json);
                        Log.d("BRIDENO", "handleResultForEmailConfirmation result- " + jsonResult.toString());
                        if (jsonResult.has("status_url") && !jsonResult.getString("status_url").equals("")) {
                            String statusURL = jsonResult.getString("status_url");
                            String baseURL = "https://www.vhx.tv";
                            final String url = Config.url(baseURL + statusURL);
                            Log.d("BRIDENO", "handleResultForEmailConfirmation url - " + url);

                            startEmailLoginTimerForStatusURL(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }

        /**
         * Sends one authorised GET to the status URL; the listeners only log. The outcome is
         * decided in parseNetworkResponse by status code: 200 or 201 complete the login, and 202
         * schedules another poll.
         */
        public void startEmailLoginTimerForStatusURL(final String url) {
            JsonObjectRequest statusRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("BRIDENO", "startEmailLogintimerForStatusURL Response - " + response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("BRIDENO", "startEmailLogintimerForStatusURL Error");
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
                    return headers;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {

                    Log.e("BRIDENO", "startEmailLogintimerForStatusURL status code - " + response.statusCode);
                    Log.e("BRIDENO", "startEmailLogintimerForStatusURL counter - " + counter);
                    String stringResponse = new String(response.data);

                    if (response.statusCode == 200 || response.statusCode == 201) {
                        // completeLogin runs here, inside parseNetworkResponse, on Volley's worker
                        // thread and not on the main thread.
                        completeLogin();
                    } else if (response.statusCode == 401) {

                    } else if (response.statusCode == 202) {
                        // Login still pending: poll the status URL again in 3 seconds, up to 40 times
                        counter++;
                        // For example, the first request's 202 makes counter 1 and posts a retry.
                        // The 40th consecutive 202 makes counter 40, which stops polling and
                        // resets counter, so at most 40 requests are sent per run.
                        if (counter < 40) {
                            // Retries are posted to the main looper, so each new request is queued
                            // from the main thread.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startEmailLoginTimerForStatusURL(url);
                                }
                            }, 3000);
                        } else counter = 0;
                    } else if (response.statusCode == 404) {

                    }

                    // Falls through to JsonObjectRequest's own parsing for every status, so the
                    // listeners still receive a parsed body or an error.
                    return super.parseNetworkResponse(response);
                }
            };

            LVATabUtilities.volleyRequestQueue.add(statusRequest);
        }

        /**
         * Saves the email from the static field and the stored customer id, then marks the user
         * logged in.
         */
        public void completeLogin() {
            Utilities.saveCustomerEmail(emailEdt.getText().toString());
            Utilities.saveExternalCustomerID(OnBoardingActivity.customerID);

            returnToAppAfterPurchaseComplete();
        }

        public void returnToAppAfterPurchaseComplete() {
            LoginScreen.isEmailLoggedIn = true;
            // Sets the global logged-in flag before sending the unlock-videos action.
            Utilities.sendActionUnlockVideos();
        }

        /**
         * Switches the pager to the single inbox page. It needs a login page to exist, so emailEdt
         * is set, and the activity to be registered.
         */
        public static void showEmailMatch() {
            InputMethodManager inputManager = (InputMethodManager) LVATabUtilities.onBoardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder binder = emailEdt.getWindowToken();
            inputManager.hideSoftInputFromWindow(binder, 0);
            emailUser = emailEdt.getText().toString();
            isEmailMatch = true;
            // With totalPages at 1, notifyDataSetChanged plus the adapter's POSITION_NONE rebuilds
            // the pages; the rebuilt login page sees isEmailMatch and shows the inbox state.
            totalPages = 1;
            LVATabUtilities.onBoardingActivity.mSectionsPagerAdapter.notifyDataSetChanged();
            Utilities.saveCustomerEmail(emailUser);
        }

        /**
         * Turns the login page into the check-your-inbox state for emailUser, hides the email
         * field, dots and skip button, and re-targets the button to resend the sign-in email.
         */
        public void setUpSuccessfulLogin() {
            loginBtn.setText(RESEND_EMAIL);

            loginTitleTV.setText("Check your inbox");
            loginSubTitleTV.setText("We've emailed " + emailUser + " a link to sign in. Tap it and you'll be signed into the app automatically!");

            emailEdt.setVisibility(View.GONE);
            indicators.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.VISIBLE);
            mSkipBtn.setVisibility(View.GONE);

            loginBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendVHXLoginConfirmationEmail(emailUser);
                }
            });
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // mUserSeen is static and latches true the first time a page becomes visible in
            // single-page mode.
            if (totalPages == 1 && !mUserSeen && isVisibleToUser) {
                mUserSeen = true;
            }
        }
    }

    /**
     * Posts to the background view so the blur runs on the UI thread after the view is laid out.
     * It captures the view, blurs it asynchronously with a semi-transparent black tint, and writes
     * the result back into the same ImageView.
     */
    public void createBlurForBackground() {
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                Blurry.with(OnBoardingActivity.this).radius(10).sampling(8).async().color(Color.argb(100, 0, 0, 0)).capture(findViewById(R.id.bg_on_boarding)).into((ImageView) findViewById(R.id.bg_on_boarding));
            }
        });
    }

    /**
     * Strips the last extension: "bg.png" gives "bg" and "a.b.png" gives "a.b". A name with no
     * dot, or whose only dot is the first character, yields an empty string rather than the input.
     */
    public static String getFileNameWithoutExtension(String filename) {
        String newName = "";
        if (filename.lastIndexOf(".") > 0) {
            newName = filename.substring(0, filename.lastIndexOf("."));
        }
        return newName;
    }

    /**
     * Falls back to the "OnboardingScreenBackground" property when no "background" entry set an
     * id, caching the result in backgroundResourceId. It then loads the image center-cropped into
     * the background view.
     */
    public void loadBackground() {
        int imgId;
        if (backgroundResourceId == 0 && LVATabUtilities.appProperties.get("OnboardingScreenBackground") != null) {
            String imageName = LVATabUtilities.appProperties.get("OnboardingScreenBackground");
            imageName = getFileNameWithoutExtension(imageName);
            imgId = getResources().getIdentifier(imageName, "drawable", getPackageName());
            backgroundResourceId = imgId;
        }
        Glide.with(LVATabUtilities.context).load(backgroundResourceId).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                // Only single-page mode blurs the background; totalPages is read when the image is
                // ready.
                if (totalPages == 1) {
                    LVATabUtilities.onBoardingActivity.createBlurForBackground();
                }

                // Returning false from both callbacks lets Glide go on to set the image or error
                // drawable on the target itself.
                return false;
            }

            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).centerCrop()
                .into(backgroundImage);
    }

}
