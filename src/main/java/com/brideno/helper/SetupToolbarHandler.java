/*
 * Styles the main activity's toolbar from app properties (colors, title text or title image, menu
 * and search icons) and wires its inline search field. setUpActionBar styles the toolbar first,
 * then installs the search listeners. Every view is looked up by id on
 * LVATabUtilities.mainActivity.toolbar, so that toolbar must already hold them. The search button
 * reveals the field and keyboard. The keyboard's search action refills the shared result lists and
 * opens a "SearchView" fragment in the current pager tab. Cancel hides the field and removes the
 * search or details fragment.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.util.regex.Pattern;

public class SetupToolbarHandler {
    /**
     * Each call adds one more TextWatcher to the search field, because addTextChangedListener adds
     * rather than replaces, so calling it repeatedly stacks listeners.
     */
    public static void setUpActionBar() {
        setupChildrenView();
    }

    private static void setupChildrenView() {
        setupMainChildrenToolbar();
        setupChildrenSearch();
    }

    private static void setupChildrenSearch() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        TextView cancelTextView;
        cancelTextView = (TextView) toolbar.findViewById(R.id.cancel_action);

        cancelTextView.setTypeface(LVATabUtilities.latoRegular);
        // A set, non-white nav bar gives the cancel label the theme text color; a missing value or
        // exactly "FFFFFF" uses the highlight color instead. The comparison is case-sensitive, so
        // "ffffff" takes the first branch.
        if (LVATabUtilities.getAppProperty("NavBarBackgroundHEX") != null
                && !LVATabUtilities.getAppProperty("NavBarBackgroundHEX").equals("FFFFFF")) {
            cancelTextView.setTextColor(cancelTextView.getResources().getColor(R.color.text));
        } else {
            // HighlightHEX must be bare hex digits; a missing key yields "#null", which
            // Color.parseColor rejects with IllegalArgumentException.
            cancelTextView.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        }

        ImageButton closeSearch = (ImageButton) toolbar.findViewById(R.id.close_button);
        closeSearch.setColorFilter(Color.GRAY);

        final EditText searchText = (EditText) toolbar.findViewById(R.id.search);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setTextColor(Color.BLACK);
        searchText.setBackground(searchText.getResources().getDrawable(R.drawable.bg_border_search_box));
        // Any edit while a search results view is loaded removes that view, so old results never
        // sit under a changed query. The clear icon is set when text appears but is only reset by
        // the close button.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // show the clear icon once there is text to clear
                if (!TextUtils.isEmpty(s)) {
                    closeSearch.setImageResource(R.drawable.delete_filled);
                }
                if (LVATabUtilities.searchViewAlreadyLoaded()) {
                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the watcher above, which also removes a loaded SearchView;
                // resource 0 then clears the button image.
                searchText.setText("");
                closeSearch.setImageResource(0);

                //Get input method close keyboard automatically.
                LVATabUtilities.hideKeyboard();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With the Pivotshare source, queries shorter than 3 characters are refused:
                    // "ab" (length 2) shows the alert, while "abc" goes on. Returning false leaves
                    // the action unconsumed.
                    if (LVATabUtilities.getDataSource().equals("Pivotshare") && searchText.getText().length() < 3) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Search must have at least 3 characters")
                                .setMessage("Please try again")

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                        return false;
                    }
                    //remove any previous search results
                    LVATabUtilities.tabSearchResults.clear();
                    LVATabUtilities.videoSearchResults.clear();

                    //populate the new search results
                    Utilities.returnVidAppSearchResult(searchText.getText());
                    // The lists are checked right after the call, so only results added before it
                    // returns count. With no matches the action is consumed, but no view opens and
                    // the field and keyboard stay up.
                    if (LVATabUtilities.videoSearchResults.size() == 0 && LVATabUtilities.tabSearchResults.size() == 0) {
                        return true;
                    }

                    CollectionOrVideoTab collectionOrVideoTab;
                    {
                        collectionOrVideoTab = new CollectionOrVideoTab();
                    }

                    collectionOrVideoTab.setTabId("SearchScreen");
                    // The results fragment is tied to the currently selected pager page. Its
                    // "SearchView" tag is the same tag the watcher and cancel handler remove.
                    collectionOrVideoTab.setTabPosition(LVATabUtilities.viewPager.getCurrentItem());
                    TabLayoutNavigator.add(collectionOrVideoTab, "SearchView");
                    hideSearch();
                    //Get input method close keyboard automatically.
                    LVATabUtilities.hideKeyboard();
                    return true;
                }
                // Editor actions other than search are not handled.
                return false;
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text already triggers the watcher. The if/else then removes at most
                // one fragment, and the search view takes priority over the details screen.
                hideSearch();
                searchText.setText("");
                if (LVATabUtilities.searchViewAlreadyLoaded()) {
                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
                }else if(LVATabUtilities.detailsScreenAlreadyLoaded()){

                    LVATabUtilities.removeFragmentFromCurrentViewPagerTab("DetailsScreen");
                }
                LVATabUtilities.hideKeyboard();

            }
        });

        View searchButton = toolbar.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();

                // Runs after showSearch so the field is already visible when the keyboard is
                // requested for it.
                LVATabUtilities.showKeyboard(searchText);
            }
        });
    }

    /**
     * Reverses showSearch. Each view is null-checked, so a toolbar layout without one of them is
     * skipped rather than crashing.
     */
    private static void hideSearch() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        View searchEditView = toolbar.findViewById(R.id.search);
        View cancelTextView = toolbar.findViewById(R.id.cancel_action);
        View closeSearchButton = toolbar.findViewById(R.id.close_button);

        if (searchEditView != null) {
            searchEditView.setVisibility(View.GONE);
        }

        if (cancelTextView != null) {
            cancelTextView.setVisibility(View.GONE);
        }

        if (closeSearchButton != null) {
            closeSearchButton.setVisibility(View.GONE);
        }

        View searchButton = toolbar.findViewById(R.id.search_button);

        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    private static void showSearch() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        View searchEditView = toolbar.findViewById(R.id.search);
        View cancelTextView = toolbar.findViewById(R.id.cancel_action);
        View closeSearchButton = toolbar.findViewById(R.id.close_button);

        if (searchEditView != null) {
            searchEditView.setVisibility(View.VISIBLE);
        }

        if (cancelTextView != null) {
            cancelTextView.setVisibility(View.VISIBLE);
        }

        if (closeSearchButton != null) {
            closeSearchButton.setVisibility(View.VISIBLE);
        }

        View searchButton = toolbar.findViewById(R.id.search_button);

        if (searchButton != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout while search is
            // open, whereas hideSearch removes the other views with GONE.
            searchButton.setVisibility(View.INVISIBLE);
        }
    }

    private static void setupMainChildrenToolbar() {
        Toolbar toolbar = LVATabUtilities.mainActivity.toolbar;
        Log.e("BRIDENO", "setUpActionBar");
        String hexValue;
        int navBarColor;
        // hexValue can never be null because of the "#" prefix; a missing property gives "#null",
        // which fails to parse and falls to -1. Note that -1 equals opaque white, so an explicit
        // "FFFFFF" also parses to -1 and is treated like no color, using R.color.background.
        hexValue = "#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX");
        if (hexValue != null) {
            try {
                navBarColor = Color.parseColor(hexValue);
            } catch (IllegalArgumentException e) {
                navBarColor = -1;
            }
        } else {
            navBarColor = -1;
        }
        // The status bar receives navBarColor as is, including the -1 value.
        LVATabUtilities.setStatusBarColor(LVATabUtilities.mainActivity, navBarColor);
        LVATabUtilities.mainActivity.toolbar.setBackgroundDrawable(new ColorDrawable(navBarColor == -1 ? LVATabUtilities.mainActivity.getResources().getColor(R.color.background) : navBarColor));
        toolbar.requestLayout();
        // Absolute insets are cleared first, then start and end are set to 10 px, with no extra
        // inset next to a navigation icon.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setContentInsetsRelative(10, 10);
        toolbar.setContentInsetStartWithNavigation(0);
        ImageButton showMoreMenuButton;
        showMoreMenuButton = (ImageButton) toolbar.findViewById(R.id.menu_button);
        showMoreMenuButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        LVATabUtilities.clickOnMenuIcon(showMoreMenuButton);

        ImageButton showSearchButton;
        showSearchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
        showSearchButton.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        TextView titleText;

        titleText = (TextView) toolbar.findViewById(R.id.title_text);
        titleText.setTextColor(GetPropertiesApp.getNavBarHighlight());
        titleText.setTypeface(LVATabUtilities.latoRegular);

        final ImageView titleImage = (ImageView) toolbar.findViewById(R.id.title_image);
        // A non-empty NavBarTitleImage replaces the title text with an image; otherwise the
        // AppTitle text shows and the image view is hidden.
        if (LVATabUtilities.appProperties.get("NavBarTitleImage")!=null&&!LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")) {
            Log.e("BRIDENO", "Displaying NavBarTitleImage!");
            // Tags the image view "NavBarTitleImage" whether loading succeeds or fails. Returning
            // false lets Glide go on with its own handling of the result.
            RequestListener<Object, GlideDrawable> requestListener = new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {

                    titleImage.setTag("NavBarTitleImage");
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    titleImage.setTag("NavBarTitleImage");
                    return false;
                }
            };
            // For Pivotshare the property is loaded directly as a Glide model. Otherwise the part
            // before the first dot names a drawable, so "logo.png" loads drawable "logo";
            // getIdentifier returns 0 if no such drawable exists.
            if(LVATabUtilities.getDataSource().equals("Pivotshare")){
                Glide.with(LVATabUtilities.context).load(LVATabUtilities.appProperties.get("NavBarTitleImage"))
                        .listener(requestListener)
                        .fitCenter()
                        .into(titleImage);

            }else {
                Glide.with(LVATabUtilities.context).load(LVATabUtilities.mainActivity.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split(Pattern.quote("."))[0],
                        "drawable", LVATabUtilities.context.getPackageName()))
                        .listener(requestListener)
                        .fitCenter()
                        .into(titleImage);
            }
            titleText.setVisibility(View.GONE);

        } else {
            Log.e("BRIDENO", "Just displaying NavBarText.");
            Log.e("BRIDENO", "AppTitle - " + LVATabUtilities.appProperties.get("AppTitle"));
            titleText.setText(LVATabUtilities.appProperties.get("AppTitle"));
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when no customer email is stored and either the source is Pivotshare or
     * OnboardingScreens is longer than 2 characters; a value of 2 characters or fewer does not
     * qualify.
     */
    private static void goToPurchaseFragmentWithoutLoggedIn() {
        String customerEmail = Utilities.getCustomerEmail();
        if (customerEmail == null ||
                customerEmail.equals("")) {
            //get cus email
            if (LVATabUtilities.getDataSource().equals("Pivotshare")
                    || (LVATabUtilities.appProperties.get("OnboardingScreens") != null
                    && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2)
                    ) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The empty loop polls isDoneSetup until it becomes true.
                        // FullScreenNavigator.open is then called from this background thread, not
                        // the UI thread.
                        while (!LVATabUtilities.mainActivity.isDoneSetup) {
                            }
                            FullScreenNavigator.open(PurchaseFragment.newInstanceForWelcome(),
                                    "newInstanceNotBoardCast");

                    }
                });
                thread.start();
            }
        }
    }
}
