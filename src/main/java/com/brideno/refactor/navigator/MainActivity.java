/*
 * Runs the app's main screen. It picks a layout by data source and shows an optional launch image;
 * when displayApp is later called, it turns the configured main tabs into fragments in a
 * non-swipeable ViewPager with a sliding tab bar and a styled side drawer. State is shared through
 * statics: LVATabUtilities holds this activity, the pager, the app properties and the tabs, and
 * TabLayoutNavigator.fragments holds the tab fragments that the pager, back handling and key
 * handling index into. Back presses go first to the full-screen navigator, then to the current
 * tab's child fragment stack, then to the default activity behaviour.
 */
package com.brideno.refactor.navigator;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.bugsense.trace.BugSenseHandler;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.brideno.browse.AboutFragment;
import com.brideno.browse.BrowseFragment;
import com.brideno.core.AboutTab;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.WebTab;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.SignInState;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.helper.SignOutHandler;
import com.brideno.masterproject.LVAWatchVideo2;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.react.CalendarFragment;
import com.brideno.react.ReactFragment;
import com.brideno.refactor.webview.ShowCachingSupportAndFagsFragment;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Acts as its own click listener for the drawer's sign-out button, sign-in link and close icon. As
 * DefaultHardwareBackBtnHandler, it receives back requests that the embedded React screens pass on
 * to invokeDefaultOnBackPressed.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, ActionBar.OnNavigationListener,
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, DefaultHardwareBackBtnHandler {
    /**
     * The spinner from the layout; displayApp hides it by looking up the same id again.
     */
    public ProgressBar mainLoadingIcon;
    /**
     * Bundle key under which onSaveInstanceState stores the pager's current page index.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * Stays 0, which is fully transparent, until setupPropertiesLeftMenu picks light grey or grey
     * by colour scheme; setupDisplayVersionApp reads it for the version label.
     */
    private int subtitleColour;
    /**
     * Remains null when no launch drawable exists, so displayApp checks for null before hiding it.
     */
    private ImageView splashScreen;
    private Boolean firstStartup = true;
    /**
     * Set to true after the launch-image delay, at once when there is no launch image, and at the
     * start of displayApp.
     */
    public Boolean isDoneSetup = false;
    LVASlidingTabLayout slidingTabLayout;
    RelativeLayout slidingTabLayoutContainer;
    RelativeLayout mainLayout;
    View horizontalBorder;
    LVAPagerAdapter lvaPagerAdapter;
    LinearLayout containTabLayoutAndMiniControler;
    public Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private Button signOutButton;
    private TextView signIn;
    float lastTranslate = 0.0f;

    @Override
    @Deprecated
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on every creation, so setup counts as pending until the splash timer or displayApp
        // sets it again.
        isDoneSetup = false;
        Log.d("BRIDENO", "MainActivity onCreate()");
        super.onCreate(savedInstanceState);
        // Must run before the toolbar lookup below, which goes through
        // LVATabUtilities.mainActivity, and before anything else that reaches this activity
        // through that static.
        LVATabUtilities.mainActivity = this;
        LVATabUtilities.WatchVideoClass = LVAWatchVideo2.class;
        LVATabUtilities.LoginScreenClass = LoginScreen.class;
        // Both layouts must supply every id looked up below; findViewById returns null for an id a
        // layout lacks.
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            setContentView(R.layout.activity_main_menu2_pivotshare);
        } else {
            setContentView(R.layout.activity_main_menu2);
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = LVATabUtilities.mainActivity.findViewById(R.id.toolbar);
        mainLayout = findViewById(R.id.mainContainer);
        slidingTabLayoutContainer = findViewById(R.id.slidingTabLayoutContainer);
        containTabLayoutAndMiniControler = findViewById(R.id.contain_tablayout_and_minicontroler);
        mainLoadingIcon = findViewById(R.id.mainLoadingSpinner);
        LVATabUtilities.setupVolley();
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        // app id and version code are attached to crash reports
        BugSenseHandler.addCrashExtraData("AppID", getPackageName());
        try {
            // If the package info lookup fails for any reason, the crash extras get an error text
            // instead, so startup goes on.
            BugSenseHandler.addCrashExtraData("Version", "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            BugSenseHandler.addCrashExtraData("Version", "Error getting version");
        }
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the app properties request. Its delayed branch later reads HighlightHEX and
        // ColorScheme from LVATabUtilities.appProperties.
        displaySplashScreen();

        IntegrationVidApp.getAppProperties();
        // When a customer email is stored, the login is saved again with the current data source
        // and external customer id, and the user's watched and scheduled events are synced.
        if (!Utilities.getCustomerEmail().equals("")) {
            // Actually signing in user.
            Log.e("BRIDENO", "saveSubscriberLogin!");
            Utilities.saveSubscriberLogin(Utilities.getCustomerEmail(), LVATabUtilities.getDataSource(), Utilities.getExternalCustomerID(), "");
            // sync any watched videos and scheduled videos of the logged-in user
            ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
        }
        // On API 23 and later, without the draw-over-other-apps permission, the system settings
        // page for this package opens. Request code 1 is matched in onActivityResult, which only
        // logs whether the permission was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Styles the side drawer from LVATabUtilities.appProperties and wires its entries to a shared
     * listener. LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, while
     * openDrawerLayout can still open it in code.
     */
    private void setupPropertiesLeftMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        String HighlightHEX = LVATabUtilities.appProperties.get("HighlightHEX");
        int color = Color.parseColor('#' + HighlightHEX);
        // Keeps the RGB bits of the highlight and forces the alpha to 0xBB (187 of 255). For
        // example, HighlightHEX "FF0000" parses to 0xFFFF0000 and becomes 0xBBFF0000.
        int textColorPrimary = (color & 0xFFFFFF) | 0xBB000000;
        // A missing ColorScheme counts as "Light". Only the exact string "Dark" selects the dark
        // palette below; any other value gets the light one.
        String ColorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        ImageView closeMenuIcon = findViewById(R.id.close_left_menu);
        int backgroundMenu, LineColor;

        if (ColorScheme.equals("Dark")) {
            backgroundMenu = Color.parseColor("#141414");
            subtitleColour = Color.LTGRAY;
            LineColor = Color.parseColor("#777777");
        } else {
            backgroundMenu = Color.WHITE;
            subtitleColour = Color.GRAY;
            LineColor = Color.parseColor("#F5F5F5");
        }
        closeMenuIcon.setOnClickListener(this);
        TextView browse = findViewById(R.id.browse);
        TextView watchlist = findViewById(R.id.watchlist);
        TextView favourites = findViewById(R.id.favourites);
        TextView downloads = findViewById(R.id.downloads);

        // divider
        View line1 = findViewById(R.id.line1);
        View line2 = findViewById(R.id.line2);
        View line = findViewById(R.id.line);

        line1.setBackgroundColor(LineColor);
        line2.setBackgroundColor(LineColor);
        line.setBackgroundColor(LineColor);

        // Shared by every tappable drawer entry. Each matched id opens a full-screen fragment, and
        // the drawer is closed afterwards for every id, including ids that match no case.
        textViewInsideLeftMenuOnClicked = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.about:
                        AboutFragment aboutFragment = AboutFragment.newInstance();
                        FullScreenNavigator.open(aboutFragment);
                        break;
                    case R.id.watchlist:
                        // BrowseFragment takes 0 for watchlist, 1 for favourites and 2 for
                        // downloads, always under the "browse" tag.
                        FullScreenNavigator.open(BrowseFragment.newInstance(0), "browse");
                        break;
                    case R.id.favourites:
                        FullScreenNavigator.open(BrowseFragment.newInstance(1), "browse");
                        break;
                    case R.id.downloads:
                        FullScreenNavigator.open(BrowseFragment.newInstance(2), "browse");
                        break;
                    case R.id.profile:
                        // Signed-out users get the onboarding screen without a browse button.
                        // Signed-in users get isEmailLoggedIn set before the login-or-profile
                        // screen opens.
                        if (!SignInState.loggedIn()) {
                            FullScreenNavigator.open(new OnBroadScreenWithoutBrowseButton());
                        } else {
                            LoginScreen.isEmailLoggedIn = true;
                            FullScreenNavigator.openLoginOrProfileScreen();
                        }
                        break;
                    case R.id.faqs:
                        // TextUtils.isEmpty treats null and "" alike. Either one falls back to the
                        // built-in FAQ fragment instead of a web view.
                        String sidebarFAQ = LVATabUtilities.getAppProperty("SidebarFAQURL");
                        if (!TextUtils.isEmpty(sidebarFAQ)) {
                            FullScreenNavigator.open(LVADetailsWebViewFragment.newInstance(sidebarFAQ));
                        } else {
                            FullScreenNavigator.open(ShowCachingSupportAndFagsFragment.newInstanceFaqs());
                        }
                        break;
                    case R.id.support:
                        // Same choice as for the FAQ, except that the fallback is still a web
                        // view, loaded with the URL from GetPropertiesApp.getUrlSupport.
                        String sidebarSupport = LVATabUtilities.getAppProperty("SidebarSupportURL");
                        FullScreenNavigator.open(!TextUtils.isEmpty(sidebarSupport) ?
                                LVADetailsWebViewFragment.newInstance(sidebarSupport) : LVADetailsWebViewFragment.newInstance(GetPropertiesApp.getUrlSupport()));
                        break;
                    default:
                        break;
                }
                closeDrawerLayout();
            }
        };
        // One grey tint is applied to every drawer icon and to the close icon, whatever the colour
        // scheme.
        int colorFilter = Color.parseColor("#7e7e7e");
        ((ImageView) findViewById(R.id.image_download)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.image_favourites)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.image_watchList)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.image_support)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.image_fags)).setColorFilter(colorFilter);
        ((ImageView) findViewById(R.id.image_profile)).setColorFilter(colorFilter);
        closeMenuIcon.setColorFilter(colorFilter);
        // For the data source also tested in onCreate, the browse group, its icons and its divider
        // are hidden and an About entry is shown instead, wired to the shared listener. Otherwise
        // the browse heading is styled and its three entries get the listener.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            browse.setVisibility(View.GONE);
            watchlist.setVisibility(View.GONE);
            favourites.setVisibility(View.GONE);
            downloads.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

            findViewById(R.id.image_download).setVisibility(View.GONE);
            findViewById(R.id.image_favourites).setVisibility(View.GONE);
            findViewById(R.id.image_watchList).setVisibility(View.GONE);

            TextView textProfile = findViewById(R.id.about);
            textProfile.setTextColor(subtitleColour);
            textProfile.setOnClickListener(textViewInsideLeftMenuOnClicked);
            textProfile.setTypeface(LVATabUtilities.latoRegular);
            textProfile.setVisibility(View.VISIBLE);

            ImageView img = findViewById(R.id.image_about);
            img.setVisibility(View.VISIBLE);
            img.setColorFilter(colorFilter);
        } else {
            // The browse heading only gets primary colour and font; it has no click listener, so
            // tapping it does nothing.
            browse.setTextColor(textColorPrimary);
            browse.setTypeface(LVATabUtilities.latoRegular);

            watchlist.setTextColor(subtitleColour);
            watchlist.setOnClickListener(textViewInsideLeftMenuOnClicked);
            watchlist.setTypeface(LVATabUtilities.latoRegular);

            favourites.setTextColor(subtitleColour);
            favourites.setOnClickListener(textViewInsideLeftMenuOnClicked);
            favourites.setTypeface(LVATabUtilities.latoRegular);

            downloads.setTextColor(subtitleColour);
            downloads.setOnClickListener(textViewInsideLeftMenuOnClicked);
            downloads.setTypeface(LVATabUtilities.latoRegular);
        }
        TextView account = findViewById(R.id.account);
        account.setTextColor(textColorPrimary);
        account.setTypeface(LVATabUtilities.latoRegular);

        TextView help = findViewById(R.id.help);
        help.setTextColor(textColorPrimary);
        help.setTypeface(LVATabUtilities.latoRegular);

        TextView faqs = findViewById(R.id.faqs);
        faqs.setTextColor(subtitleColour);
        faqs.setOnClickListener(textViewInsideLeftMenuOnClicked);
        faqs.setTypeface(LVATabUtilities.latoRegular);

        // Only the exact value "1" hides the entry; null or any other value leaves the FAQ text
        // and icon visible.
        String hideFAQ = LVATabUtilities.getAppProperty("HideSidebarFAQ");
        if (hideFAQ != null && hideFAQ.equals("1")) {
            faqs.setVisibility(View.GONE);
            findViewById(R.id.image_fags).setVisibility(View.GONE);
        }

        TextView support = findViewById(R.id.support);
        support.setTextColor(subtitleColour);
        support.setOnClickListener(textViewInsideLeftMenuOnClicked);
        support.setTypeface(LVATabUtilities.latoRegular);

        // Only the support text is hidden here; its icon keeps its visibility.
        String hideSupport = LVATabUtilities.getAppProperty("HideSidebarSupport");
        if (hideSupport != null && hideSupport.equals("1")) {
            support.setVisibility(View.GONE);
        }

        TextView profile = findViewById(R.id.profile);
        profile.setTextColor(subtitleColour);
        profile.setOnClickListener(textViewInsideLeftMenuOnClicked);
        profile.setTypeface(LVATabUtilities.latoRegular);

        // sign in / sign out button
        signOutButton = findViewById(R.id.sign_out);
        // Clicks land in onClick. The button's text, colours and visibility are set each time
        // openDrawerLayout runs, not here.
        signOutButton.setOnClickListener(this);
        signOutButton.setTypeface(LVATabUtilities.latoRegular);
        signOutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

        signIn = findViewById(R.id.tv_sign_in);
        String signInText = LVATabUtilities.getLocalizedString("Already have an account? <u>Sign in.</u>");
        // The localized text may carry HTML tags such as <u>, which Html.fromHtml renders as an
        // underline.
        signIn.setText(Html.fromHtml(signInText));
        signIn.setTextColor(subtitleColour);
        signIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        signIn.setTypeface(LVATabUtilities.latoRegular);

        signIn.setOnClickListener(this);


        // Setting background colour to match color scheme
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Only the drawer background follows the scheme: #141414 for "Dark", white otherwise.
        navigationView.setBackgroundColor(backgroundMenu);
        ImageView headerImage = findViewById(R.id.header_image);
        String NavBarTitleImage = LVATabUtilities.appProperties.get("NavBarTitleImage");
        Log.d("titleImage", "setupPropertiesLeftMenu: " + NavBarTitleImage);
        String sidebarLogoHex = LVATabUtilities.getAppProperty("NavBarBackgroundHEX");
        // The header colour comes from NavBarBackgroundHEX with '#' prefixed. Color.parseColor
        // throws IllegalArgumentException when the result is not a colour it can parse.
        headerImage.setBackgroundColor(Color.parseColor("#" + sidebarLogoHex));
        SetUrlImageIntoImageView.setUrlImageInto(headerImage, NavBarTitleImage);
    }

    /**
     * Runs at each drawer opening but only works while the label is not VISIBLE. Once shown, it is
     * never rebuilt; a null version hides it, and the next opening tries again.
     */
    public void setupDisplayVersionApp() {
        TextView txAppVersion = findViewById(R.id.tx_app_version);
        if (txAppVersion.getVisibility() != View.VISIBLE) {
            String versionApp = GetPropertiesApp.getVersionApp();
            if (versionApp != null) {
                txAppVersion.setTypeface(LVATabUtilities.latoRegular);
                txAppVersion.setTextColor(subtitleColour);
                // For example, a version of 2.1 becomes the label "v2.1".
                String lableAppVersion = "v" + versionApp;
                txAppVersion.setText(lableAppVersion);

                txAppVersion.setVisibility(View.VISIBLE);
            } else {
                txAppVersion.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the orientation (a Configuration.ORIENTATION_* value) in a static, so it survives
        // this activity instance for other code to compare against.
        LVATabUtilities.lastSavedOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pager exists only after displayApp has run, so earlier saves store nothing under
        // this key.
        if (LVATabUtilities.viewPager != null) {
            Log.d("BRIDENO", "Saving navigation index - " + LVATabUtilities.viewPager.getCurrentItem());
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, LVATabUtilities.viewPager.getCurrentItem());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Makes the content visible before the default restore. An exception from a missing or
        // differently typed view is printed and the restore goes on.
        try {
            ((RelativeLayout) findViewById(R.id.mainLayout)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        // Only IllegalArgumentException from dispose is caught, and the static reference is
        // cleared in either case, so later code finds null.
        if (LVATabUtilities.iabHelper != null)
            try {
                LVATabUtilities.iabHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        LVATabUtilities.iabHelper = null;
        // Requests a collection, empties the shared product list and calls finish; any exception
        // from these steps is printed.
        try {
            Runtime.getRuntime().gc();
            LVATabUtilities.vidAppProducts.clear();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts the shared response counters back to 0 received out of 4 required, so a later
        // activity instance starts counting afresh.
        IntegrationPivotshare.numberOfResponsesReceived = 0;
        IntegrationPivotshare.numberOfResponsesRequired = 4;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        Log.d("BRIDENO", "Showing fragment " + position);
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        Log.d("BRIDENO", "MainActivity onTabSelected(tab " + tab.getPosition() + ")");
        // The pager follows the action bar tab's position, so LVATabUtilities.viewPager must
        // already be set.
        LVATabUtilities.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        Log.d("BRIDENO", "MainActivity onTabUnselected()");
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        Log.d("BRIDENO", "MainActivity onTabReselected()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.e("BRIDENO", "Calling LVATabUtilities.iabHelper.handleActivityResult");
            // A null iabHelper throws here and is caught. When the helper reports that it handled
            // the result, super is called inside the try.
            if (LVATabUtilities.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 1 is the overlay-permission request from onCreate. The outcome is only
        // logged.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Log.e("VIDAPP", "SYSTEM_ALERT_WINDOW permission not granted");
                } else {
                    Log.e("VIDAPP", "SYSTEM_ALERT_WINDOW permission granted!");
                }
            } else {
                Log.e("VIDAPP", "SDK_INT LOWER THAN M");
            }
        }
        // Called for every request code, after the billing and overlay checks.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tries three stages in order and returns as soon as one of them handles the press.
     */
    @Override
    public void onBackPressed() {
        Log.d("BRIDENO", "MainActivity onBackPressed");
        // Stage one covers full-screen fragments. A ClassCastException raised here is swallowed,
        // and handling falls through to the tab stage.
        try {
            if (!FullScreenNavigator.isRootFragmentVisible()) {
                LVAFragment lvaFragment = FullScreenNavigator.getCurrentFragment();
                if (lvaFragment != null) {
                    // The fragment can consume the press itself; if it does not, the navigator
                    // steps back.
                    if (lvaFragment.onBackPressed())
                        return;
                    else {
                        Log.e("BRIDENO", "NAVIGATOR BACK!");
                        // For one app id, backing out of a full-screen fragment closes the whole
                        // activity instead of stepping the navigator back.
                        if (LVATabUtilities.getAppId().equals("freshbodyfitmind")) {
                            finish();
                        } else {
                            FullScreenNavigator.back();
                        }
                        return;
                    }
                }
            }
        } catch (java.lang.ClassCastException e) {
            // do nothing
        }

        try {
            // Stage two. When there are no tab fragments, or the current one is not attached, the
            // default back behaviour runs and nothing else does.
            if (TabLayoutNavigator.fragments == null
                    || !TabLayoutNavigator.getFragmentCurrentIndex().isAdded()) {
                super.onBackPressed();
                return;
            } else {
                FragmentManager childFragmentManager = TabLayoutNavigator.getFragmentCurrentIndex().getChildFragmentManager();
                // Only acts when the current tab has child fragments on its own back stack; with
                // zero entries, control falls through to stage three.
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    // One entry means this pop returns to the tab's root. For the alternate data
                    // source the tab bar is shown again 300 ms later, and the search icon is
                    // refreshed for every data source.
                    if (childFragmentManager.getBackStackEntryCount() == 1) {
                        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LVATabUtilities.mainActivity.hideOrShowSlidingTab(true);
                                }
                            }, 300);

                        }
                        LVATabUtilities.showAndHideSearchIcon();
                    }
                    // A child tagged "LoginFragment" is not popped; the activity's default back
                    // runs instead.
                    if (childFragmentManager.findFragmentByTag("LoginFragment") != null) {
                        super.onBackPressed();
                    } else {
                        // popBackStackImmediate pops at once, so the count read on the next line
                        // already reflects the removal.
                        childFragmentManager.popBackStackImmediate();
                        if (childFragmentManager.getBackStackEntryCount() > 0) {
                            // Picks the child fragment at index count minus one. For example,
                            // three entries before the pop leave two, so index 1 is checked.
                            Fragment f = childFragmentManager.getFragments().get(childFragmentManager.getBackStackEntryCount() - 1);
                            if (f != null && f instanceof CollectionOrVideoTab) {
                                CollectionOrVideoTab tab = (CollectionOrVideoTab) f;
                                // The back icon and tab title come back for non-root tabs unless
                                // there are more than five slots and page 4 is showing. For
                                // example, with 8 slots on page 4 no title is restored; with 5
                                // slots it always is.
                                if (tab != null && !tab.isParent() && TabLayoutNavigator.fragments != null && (TabLayoutNavigator.fragments.length <= 5 ? true : LVATabUtilities.viewPager
                                        .getCurrentItem() != 4))
                                    LVATabUtilities.showBackIconAndTitle(tab.getTab().getName());
                            }
                        }
                    }
                    // Consumes the press in both branches, so stage three never runs for a tab
                    // with a child stack.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stage three. After the default back, if no purchase screen remains or it is being
        // removed, a leftover "BackgroundFragment" is removed and the tab navigator steps back.
        super.onBackPressed();
        if (getSupportFragmentManager().findFragmentByTag("PurchaseScreen") == null || getSupportFragmentManager().findFragmentByTag("PurchaseScreen").isRemoving()) {
            Fragment fragmentFound = getSupportFragmentManager().findFragmentByTag("BackgroundFragment");
            if (fragmentFound != null) {
                TabLayoutNavigator.removeFragment(fragmentFound);
                TabLayoutNavigator.back();
            }
        }
    }

    // If a launch image exists it is shown and hidden after 5 seconds.
    public void displaySplashScreen() {

        Resources resources = getResources();

        // getIdentifier returns 0 when the package has no drawable named image_launch, which
        // selects the branch without a launch image.
        int resID = resources.getIdentifier("image_launch", "drawable", getPackageName());

        if (resID != 0) {
            splashScreen = findViewById(R.id.slashImage);
            // Glide loads the drawable through LVATabUtilities.context, which must already be set
            // when onCreate calls this.
            Glide.with(LVATabUtilities.context).load(resID).fitCenter().into(splashScreen);

            // The launch image stays for 5000 ms, after which the content is tinted, marked ready
            // and shown. The runnable still runs if displayApp has already hidden the image, and
            // it repeats those visibility changes.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    changeColorBackgroundAndProgressBar();
                    isDoneSetup = true;
                    showStatusBar(true);
                    splashScreen.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    slidingTabLayoutContainer.setVisibility(View.VISIBLE);
                }
            }, 5000);

        } else {
            // Without a launch image, setup counts as done at once and the content appears
            // immediately.
            isDoneSetup = true;
            changeColorBackgroundAndProgressBar();
            mainLayout.setVisibility(View.VISIBLE);
            slidingTabLayoutContainer.setVisibility(View.VISIBLE);
            Log.e("BRIDENO", "Set content view to act...");
        }
    }

    /**
     * The spinner is tinted only when HighlightHEX is non-empty, and the background is set only
     * when ColorScheme is non-empty. A missing scheme leaves the layout's own background.
     */
    private void changeColorBackgroundAndProgressBar() {

        if (!TextUtils.isEmpty(LVATabUtilities.appProperties.get("HighlightHEX"))) {
            ProgressBar mProgress = findViewById(R.id.mainLoadingSpinner);
            Drawable drawable = mProgress.getIndeterminateDrawable();
            String highlightHex = LVATabUtilities.appProperties.get("HighlightHEX");
            int color = Color.parseColor('#' + highlightHex);
            // MULTIPLY multiplies the drawable's colour channels by the highlight, so white parts
            // take the highlight colour and darker parts stay darker.
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        if (!TextUtils.isEmpty(LVATabUtilities.appProperties.get("ColorScheme"))) {
            String colorSchema = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
            // "Dark" gives a black background; any other non-empty scheme gives white.
            int background = colorSchema.equals("Dark") ? Color.BLACK : Color.WHITE;
            mainLayout.setBackgroundColor(background);
        }
    }

    /**
     * Builds TabLayoutNavigator.fragments from the main tabs. It must run before setUpViewPager,
     * which hands that array to the pager adapter.
     */
    private void setUpFragments() {
        ArrayList<Tab> mainTabs = new ArrayList<Tab>();
        for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
            // Keeps tabs whose isMainTab is "1" and whose template id is not "6". Map iteration
            // order does not matter, since the list is sorted next.
            if (entry.getValue().getIsMainTab().equals("1") && !entry.getValue().getTemplateId().equals("6")) {
                mainTabs.add(entry.getValue());
            }
        }
        // Orders the tabs by numeric position, so "3" comes after "1". A position that fails to
        // parse puts its tab after a tab with a numeric position.
        Collections.sort(mainTabs, new Comparator<Tab>() {
            @Override
            public int compare(Tab tab1, Tab tab2) {
                try {
                    int position1 = Integer.parseInt(tab1.getPosition());
                    int position2;
                    try {
                        position2 = Integer.parseInt(tab2.getPosition());
                        return position1 - position2;
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                } catch (NumberFormatException e) {
                    return 1;
                }
            }
        });
        LVATabUtilities.mainTabs = mainTabs;
        int numberOfMainTabs = LVATabUtilities.mainTabs.size();
        int indexAdjustedIfNecessary;
        // Above the bottom-bar maximum, one extra slot is added for the overflow tab. With a
        // maximum of 5 and 7 main tabs, the array gets 8 slots.
        if (numberOfMainTabs > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom())
            numberOfMainTabs++;
        TabLayoutNavigator.fragments = new Fragment[numberOfMainTabs];
        for (int i = 0; i < numberOfMainTabs; i++) {
            // Slots from the overflow slot onward read the tab one place earlier. With a maximum
            // of 5, slots 0–3 hold tabs 0–3, slot 4 is the overflow tab, and slots 5–7 hold tabs
            // 4–6.
            if (i < LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom())
                indexAdjustedIfNecessary = i;
            else
                indexAdjustedIfNecessary = i - 1;
            Log.e("BRIDENO", "i - " + i);
            Log.e("BRIDENO", "indexAdjustedIfNecessary - " + indexAdjustedIfNecessary);
            Log.e("BRIDENO", "numberOfMainTabs - " + numberOfMainTabs);
            String tabId = mainTabs.get(indexAdjustedIfNecessary).getTabId();
            String templateId = mainTabs.get(indexAdjustedIfNecessary).getTemplateId();
            // The overflow slot is always the last icon position along the bottom, and it takes
            // priority over every other case here.
            if (numberOfMainTabs > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() && i == LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1)
                TabLayoutNavigator.fragments[i] = new LVATabBarOverflowTab();
            else if (LVATabUtilities.getAppId().equals("ClientStudioApp") && i == 2) {
                CalendarFragment fragment = new CalendarFragment();
                TabLayoutNavigator.fragments[i] = fragment;
            } else {
                // Template "4" becomes an About tab and "5" a web tab. Any other template becomes
                // a collection/video tab marked as root and startup, whose position is the slot
                // index rather than the list index.
                switch (templateId) {
                    case "4":
                        TabLayoutNavigator.fragments[i] = new AboutTab();
                        ((AboutTab) TabLayoutNavigator.fragments[i]).setTabId(tabId);
                        break;
                    case "5":
                        TabLayoutNavigator.fragments[i] = new WebTab();
                        ((WebTab) TabLayoutNavigator.fragments[i]).setTabId(tabId);
                        break;
                    default:
                        TabLayoutNavigator.fragments[i] = new CollectionOrVideoTab();
                        ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setParent(true);
                        ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setIsOnStartUp(true);
                        ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setTabId(tabId);
                        ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setTemplateId(templateId);
                        ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setTabPosition(i);
                }
            }
        }
    }

    private void setUpViewPager() {
        lvaPagerAdapter = new LVAPagerAdapter(getSupportFragmentManager(), TabLayoutNavigator.fragments);
        // swiping between tabs is disabled
        LVATabUtilities.viewPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        // Tries to raise the pager's default offscreen page count by reflection. Any failure is
        // only logged, and setup goes on.
        try {
            Field mDftOffsetLimit = LVATabUtilities.viewPager.getClass().getDeclaredField("DEFAULT_OFFSCREEN_PAGES");
            mDftOffsetLimit.setAccessible(true);
            mDftOffsetLimit.set(LVATabUtilities.viewPager, 5);
        } catch (Exception e) {
            Log.e("BRIDENO", "Error updating DEFAULT_OFFSCREEN_PAGES");
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LVATabUtilities.viewPager.setLayoutParams(params);
        // A view id lets the pager's state be saved and restored with the view hierarchy.
        LVATabUtilities.viewPager.setId(33833285);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        LVATabUtilities.viewPager.setOffscreenPageLimit(4);
        LVATabUtilities.viewPager.setAdapter(lvaPagerAdapter);
        LVATabUtilities.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                // Any page change resets both sub-tab indices to -1, so no sub-tab of the previous
                // page is treated as still showing.
                LVATabUtilities.subTabBeingDisplayed = -1;
                LVATabUtilities.subSubTabBeingDisplayed = -1;
                try {
                    getSupportFragmentManager().findFragmentByTag("Preview");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the main UI once the app properties and tabs are loaded. Fragments must exist before
     * the pager, and the pager before the tab bar that attaches to it.
     */
    public void displayApp() {
        // Builds and displays the app
        isDoneSetup = true;
        Log.e("BRIDENO", "displayApp!");
        findViewById(R.id.mainLoadingSpinner).setVisibility(View.GONE);
        String eMail = Utilities.getCustomerEmail();
        setUpFragments();
        setUpViewPager();
        // Labels are set before setupPropertiesLeftMenu, which later styles the same views without
        // changing their text.
        customizeLeftMenuLabels();
        // For the alternate data source the tab bar moves from the bottom to just below the
        // toolbar, the toolbar is shown, and the content is placed below the tab bar.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingTabLayoutContainer.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
        }
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.slidingTabLayoutContainer);
        }
        slidingTabLayout = new LVASlidingTabLayout(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        slidingTabLayout.setLayoutParams(params2);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(LVATabUtilities.viewPager);
        slidingTabLayout.setCustomTabColorizer(new LVASlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Returning 0, which is fully transparent, leaves no visible indicator for any
                // data source but the alternate one.
                if (LVATabUtilities.getDataSource().equals("Pivotshare"))
                    return Color.parseColor("#" + LVATabUtilities.getAppProperty("TabBarTintHEX"));
                else
                    return 0;
            }
        });
        horizontalBorder = new View(this);
        // The border is a full-width view 1 pixel high, pinned to the top of the tab bar
        // container.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        horizontalBorder.setLayoutParams(params3);
        if (LVATabUtilities.getDataSource().equals("Pivotshare"))
            horizontalBorder.setBackgroundColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("TabBarTintHEX")));
        else
            horizontalBorder.setBackgroundColor(Color.parseColor("#DDDDDD"));
        RelativeLayout.LayoutParams horizontalBorderParams = (RelativeLayout.LayoutParams) horizontalBorder.getLayoutParams();
        horizontalBorderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        Log.d("BRIDENO", "LVATabUtilities.viewPager - " + LVATabUtilities.viewPager);
        Log.d("BRIDENO", "mainLayout - " + mainLayout.getId());

        // Reserves bottom padding equal to the tab bar height inside the content area.
        mainLayout.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

        mainLayout.addView(LVATabUtilities.viewPager);
        slidingTabLayoutContainer.addView(slidingTabLayout);
        slidingTabLayoutContainer.addView(horizontalBorder);
        // Login is offered only when OnboardingScreens has three or more characters, no email
        // login is marked, and the data source is not the alternate one.
        if (LVATabUtilities.appProperties.get("OnboardingScreens") != null
                && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2
                && !LoginScreen.isEmailLoggedIn && !LVATabUtilities.getDataSource().equals("Pivotshare")) {
            if (eMail == null || eMail.equals("")) {
                // Without a stored email, the login screen is shown, except that one data source
                // shows it only on the first load; with an email, the email login is just marked.
                if (!LVATabUtilities.getDataSource().equals("VidApp") || OnBoardingActivity.isFirstLoad)
                    Utilities.showLoginScreenLaunchApp();
            } else
                LoginScreen.isEmailLoggedIn = true;
        }

        setupPropertiesLeftMenu();

        // Hides the launch image early if it is still up. The tab bar stays hidden while
        // PurchaseFragment.isShow is set.
        if (splashScreen != null && splashScreen.getVisibility() == View.VISIBLE) {
            showStatusBar(true);
            splashScreen.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            if (!PurchaseFragment.isShow) {
                slidingTabLayoutContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the whole tab bar container; the pager below it is left alone.
     */
    public void hideOrShowSlidingTab(boolean isShow) {
        Log.e("BRIDENO", "hideOrShowSlidingTab - " + isShow);
        slidingTabLayoutContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Despite its name, this toggles the app toolbar, not the system status bar.
     */
    public void showStatusBar(boolean isShowStatusBar) {
        if (!isShowStatusBar)
            toolbar.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                Log.d("BRIDENO", "onNavigationItemSelected: ");
                break;
            case R.id.nav_about:
                LVATabUtilities.openWelcomeScreen();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                break;
            default:
        }
        return true;
    }

    /**
     * Assigned in setupPropertiesLeftMenu; it stays null until then.
     */
    View.OnClickListener textViewInsideLeftMenuOnClicked;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sign_out) {
            String email = Utilities.getCustomerEmail();
            if (email != null && !email.equals("")) {
                SignOutHandler.signOut();
            } else {
                // A missing ColorScheme counts as "Light", so only "Dark" gives the dark screen
                // colours.
                String ColorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
                PurchaseScreen2 purchaseScreen2 = new PurchaseScreen2();
                purchaseScreen2.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                purchaseScreen2.buttonFontHEX = Color.WHITE;

                purchaseScreen2.backgroundHEX = ColorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE;
                purchaseScreen2.textHEX = ColorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
                // The screen, the new Video and LVATabUtilities.vidAppVideos all use the same
                // "-1111" id, so that id is also a key in the shared video map.
                purchaseScreen2.setVideoId("-1111");

                Video video = new Video();
                video.setVideoId("-1111");
                video.setTitle("This video is part of a subscription");
                purchaseScreen2.video = video;
                LVATabUtilities.vidAppVideos.put("-1111", video);

                FullScreenNavigator.open(purchaseScreen2, "PurchaseScreen");
            }
            // Runs after both sign-out and the subscription screen, so the drawer always closes.
            closeDrawerLayout();

        } else if (viewId == R.id.tv_sign_in) {
            String ColorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
            PurchaseScreen purchaseScreen = new PurchaseScreen();
            purchaseScreen.setShowLoginScreen(true);
            purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
            purchaseScreen.buttonFontHEX = Color.WHITE;
            // The background here follows GetPropertiesApp.isDark, while the text colour follows
            // the ColorScheme property.
            purchaseScreen.backgroundHEX = (GetPropertiesApp.isDark) ? Color.parseColor("#141414") : Color.WHITE;
            purchaseScreen.textHEX = ColorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
            Video video = new Video();
            video.setVideoId("-1111");
            video.setTitle("This video is part of a subscription");
            purchaseScreen.video = video;
            purchaseScreen.setVideoId("-1111");
            LVATabUtilities.vidAppVideos.put("-1111", video);

            FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
            closeDrawerLayout();
        } else if (viewId == R.id.close_left_menu) {
            closeDrawerLayout();
        }
    }

    /**
     * Does nothing if the drawer is already open. Otherwise it refreshes the version label, opens
     * the drawer, and restyles the sign-out button for the current login state.
     */
    public void openDrawerLayout() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            setupDisplayVersionApp();
            drawerLayout.openDrawer(Gravity.START);
            if (signOutButton != null) {
                // Logged in: an outlined button with a 2-pixel highlight border, a transparent
                // fill and sign-out text, with the sign-in link hidden.
                if (!TextUtils.isEmpty(Utilities.getCustomerEmail())) {
                    int highlightColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                    signOutButton.setTextColor(highlightColor);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setStroke(2, highlightColor); //border width and color
                    gd.setColor(Color.TRANSPARENT); // background
                    gd.setCornerRadius(2.0f);
                    signOutButton.setBackground(gd);
                    signOutButton.setText(getResources().getString(R.string.lm_sign_out));
                    signIn.setVisibility(View.GONE);
                    signOutButton.setVisibility(View.VISIBLE);
                } else {
                    // Logged out: with no subscription bundles on offer the button is hidden,
                    // otherwise it becomes a highlight-filled free-trial button. The sign-in link
                    // is shown either way.
                    if (!Utilities.subscriptionBundlesOnOffer()) {
                        signOutButton.setVisibility(View.GONE);
                    } else {
                        int highlightColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                        signOutButton.setTextColor(Color.WHITE);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setShape(GradientDrawable.RECTANGLE);
                        gd.setColor(highlightColor); // background
                        gd.setStroke(2, highlightColor);
                        gd.setCornerRadius(2.0f);
                        signOutButton.setBackground(gd);
                        signOutButton.setText(Utilities.getStartFreeTrialButtonText());
                    }
                    signIn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Safe to call when the drawer is already closed; it only closes an open start-side drawer.
     */
    public void closeDrawerLayout() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. When the download permission is granted, the pending
        // web tab download resumes.
        if (requestCode == Config.fileDownloadRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("VIDAPP", "Permission: " + permissions[0] + "was " + grantResults[0]);
                //resume tasks needing this permission
                WebTab.downloadFileAfterPemissionGranted();
            }
        }
    }

    /**
     * Sets the drawer labels from app properties through LVATabUtilities.mainActivity, which
     * onCreate has pointed at this activity.
     */
    public void customizeLeftMenuLabels() {
        ((TextView) LVATabUtilities.mainActivity.findViewById(R.id.watchlist)).setText(GetPropertiesApp.getWatchlistLabel());
        ((TextView) LVATabUtilities.mainActivity.findViewById(R.id.favourites)).setText(GetPropertiesApp.getFavoritesLabel());
        ((TextView) LVATabUtilities.mainActivity.findViewById(R.id.downloads)).setText(GetPropertiesApp.getDownloadsLabel());
        ((TextView) LVATabUtilities.mainActivity.findViewById(R.id.profile)).setText(GetPropertiesApp.getProfileLabel());
        ((TextView) LVATabUtilities.mainActivity.findViewById(R.id.faqs)).setText(GetPropertiesApp.getFAQLabel());
        ((TextView) LVATabUtilities.mainActivity.findViewById(R.id.support)).setText(GetPropertiesApp.getSupportLabel());
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("VIDAPP", "KeyUp - " + keyCode);
        // For one app id, the menu key opens the React developer options on slot 2, which
        // setUpFragments filled with the calendar screen. A failed cast or call is printed, and
        // the key still counts as handled.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (LVATabUtilities.getAppId().equals("ClientStudioApp"))) {
            try {
                ((ReactFragment) TabLayoutNavigator.fragments[2]).getReactInstanceManager().showDevOptionsDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
