package com.brideno.core.video_tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.AboutTab;
import com.brideno.core.Feature;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationYouTube;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.WebTab;
import com.brideno.core.base.BaseAdapter;
import com.brideno.helper.SignInState;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFatory;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.tablet.UtilityTablet;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CollectionOrVideoTab extends LVAFragment implements CollectionOrVideoListener {
    //constant value name
    private static final int GO_TO_ANOTHER_VIEW_ARROW = 1221;
    /**
     * Minimum gap in milliseconds between two clicks that isClickableValid accepts.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;

    //Data
    public String tabId;
    /**
     * Resolved from vidAppTabs in onCreateView; nearly every method dereferences it, so they may
     * only run after that lookup has succeeded.
     */
    private Tab tab;
    /**
     * Only read and written through its getter and setter; the layout choice reads the template id
     * from tab instead.
     */
    public String templateId;

    //check values
    private boolean isItem3 = false;
    /**
     * Set through setParent; when true, onViewCreated leaves the toolbar's back icon and title
     * alone.
     */
    private boolean isParent = false;
    /**
     * Keeps the empty-downloads alert from reappearing on each onViewCreated of this instance; the
     * alert's OK button resets it.
     */
    private boolean isAlertShown = false;
    /**
     * Set in onCreateView for a main tab named downloads in any letter case; it drives the empty
     * alert and the rebuild in setUserVisibleHint.
     */
    private boolean isDownloadsTab = false;
    /**
     * When set through setIsOnStartUp, the next onViewCreated skips the empty-downloads alert and
     * then clears the flag again.
     */
    private boolean isOnStartUp = false;
    /**
     * Guards loadDataTabHorizontalScroll so child media is requested at most once per fragment
     * instance, even though setUpGridView calls it again on every rebuild.
     */
    private boolean childMediaRequested = false;

    //TextSize + integer
    public int countLoadData; // int to assist in loading videos.
    /**
     * Set to 18 in onCreateView and used only as the base for roundButtonWidth.
     */
    private int labelFontSize;
    /**
     * This tab's index in the navigator; it is handed to nested tabs and details screens and
     * compared with the bottom-icon limit to choose padding, and -1 means it has not been set or
     * derived yet.
     */
    private int tabPosition = -1; // -1 is default value
    /**
     * Side length in pixels of the round buttons and arrow images; onCreateView derives it from
     * the screen density.
     */
    private int roundButtonWidth;

    // components
    private LinearLayout mainLinearLayout;
    /**
     * Views of the collection details layout, found in setupCollectionDetailsLayout; they stay
     * null when the plain list layout is inflated.
     */
    private TabLayout tabInside;
    private AppBarLayout appBarLayout;
    private ImageView imgTabThumbnail;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private NestedScrollView scrollWebView;
    private FrameLayout layoutCollectionDetails;
    private WebView webViewAbout;

    //components
    private BaseAdapter adapter;
    /**
     * Created anew by each setUpRecyclerView call and placed inside mainLinearLayout by the
     * caller.
     */
    private RecyclerView recyclerView;
    /**
     * List inside the collection details layout, inflated from XML instead of being built in code.
     */
    private RecyclerView recyclerVideo; //in tab profile
    /**
     * Starts at the fragment's creation time, so isClickableValid also rejects clicks made within
     * two seconds of the fragment being built.
     */
    private long mLastClickTime = System.currentTimeMillis();

    //fields for download.
    static ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Rows the adapter currently shows; setUpGridView replaces the list, and the download code
     * indexes into it by position, so a position is only meaningful for the list that was current
     * when the download started.
     */
    private ArrayList<TabItem> tabItems;

    /**
     * Created lazily by registerUnlockOrLockVideos and reused for every later registration of this
     * instance.
     */
    private UnlockOrLockVideos notificationUnlockVideos;

    /**
     * Chooses the layout from the tab's template. Template ids 10, 11, 12 and 16 get the
     * collection details layout. The Videos (Horizontal Scroll) template waits for data through
     * loadDataHorizontal, the main downloads tab lists local files at once, and every other tab
     * goes through loadingDataTab. Without a known tab the main activity is restarted instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("BRIDENO", "CollectionOrVideoTab onCreateView TabId - " + tabId);
        ViewGroup layout;
        // With no tab to show, the activity is finished, the Volley request cache cleared and the
        // activity started again with its own launch intent; the inflated main layout is returned
        // only so the framework still receives a view.
        if(tabId == null || LVATabUtilities.vidAppTabs.get(tabId) == null) {
            layout = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);

            Intent intent = LVATabUtilities.mainActivity.getIntent();

            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();

            startActivity(intent); // This will get MainActivity back to its initial state.
            return layout;
        }

        //For unlock & lock videos when sign in/Sign out
        registerUnlockOrLockVideos();
        tab = LVATabUtilities.vidAppTabs.get(tabId);
        // Only derived when setTabPosition gave no value. With more fragments than bottom icons,
        // positions below the limit are shifted down by one; with a limit of 5 and 7 fragments,
        // tab position "3" gives 2 while "6" stays 6. With no more fragments than the limit, the
        // position is used as it is. Integer.parseInt throws NumberFormatException if the tab
        // position is not a number.
        if (tabPosition == -1 && !TabLayoutNavigator.isNullFragments()) {
            if(TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                if(Integer.parseInt(tab.getPosition())<  LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                    tabPosition = Integer.parseInt(tab.getPosition()) - 1;
                }
                else {
                    tabPosition = Integer.parseInt(tab.getPosition());
                }
            }
            else {
                tabPosition = Integer.parseInt(tab.getPosition());
            }
        }
        labelFontSize = 18;
        // Example at screen density 2.0: the small-thumbnail template gets 30 * 2.0 = 60 px, while
        // any other template gets 2 * 18 * 2.0 = 72 px.
        if(tab.getTemplateName().equals("Videos (Small Thumbnails)")) {
            roundButtonWidth = (int)(30 * LVATabUtilities.getScreenDensity());
        } else {
            roundButtonWidth = (int)(2 * labelFontSize * LVATabUtilities.getScreenDensity());
        }

        // These four template ids take the details layout and return early, so mainLinearLayout
        // stays null for them and the list-building methods must not run.
        if(tab.getTemplateId().equals("10") || tab.getTemplateId().equals("11") || tab.getTemplateId().equals("12") || tab.getTemplateId().equals("16")) {
            layout = (ViewGroup) inflater.inflate(R.layout.layout_collection_details, container, false);
            setupCollectionDetailsLayout(layout);
            return layout;
        }
        layout = (ViewGroup) inflater.inflate(R.layout.layout_collection_video, container, false);
        mainLinearLayout = (LinearLayout) layout.findViewById(R.id.mainLinearLayout);
        // Horizontal scroll tabs may still be waiting for videos or YouTube details;
        // loadDataHorizontal shows a spinner until they arrive.
        if (tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
            loadDataHorizontal();
        }
        else if (tab.getIsMainTab().equals("1") && tab.getName().toLowerCase().equals("downloads")) {
            // The downloads list is read from local files in setUpGridView, so it needs no network
            // wait and returns straight away.
            isDownloadsTab = true;
            setUpGridView();
            return layout;
        } else {
            loadingDataTab(layout);
        }
        return layout;
    }

    /**
     * Returns true when nothing has to be fetched. For a Pivotshare horizontal-scroll tab, the
     * first call requests media for every child tab that has no items yet and returns false. The
     * grid is then rebuilt from the callbacks, and that call asks for nothing again, so a child
     * whose request failed or came back empty is left out rather than requested without end.
     */
    public boolean loadDataTabHorizontalScroll() {
        boolean allDataIsLoaded = true;
        // The branch is taken once per instance for the Pivotshare source; on later calls
        // childMediaRequested makes it fall through to the else branch, which returns true.
        if (tab.getTemplateName().equals("Videos (Horizontal Scroll)") && LVATabUtilities.getDataSource().equals("Pivotshare") && !childMediaRequested) {  //Pivotshare Template: Videos (Horizontal Scroll)
            childMediaRequested = true;
            // Child tabs missing from vidAppTabs are skipped, so they are neither requested nor
            // counted.
            List<String> pivotshareChildTabsRequiringDataLoading = new ArrayList<>();

            for(TabItem pivotshareChildTabItem : tab.getItemList()) {
                Tab pivotshareChildTab = LVATabUtilities.vidAppTabs.get(pivotshareChildTabItem.childId);

                if(pivotshareChildTab != null) {
                    ArrayList<TabItem> videosInsidePivotshareChildTab = pivotshareChildTab.getItemList();

                    if(videosInsidePivotshareChildTab == null || videosInsidePivotshareChildTab.size() == 0) {
                        pivotshareChildTabsRequiringDataLoading.add(pivotshareChildTab.getTabId());
                    }
                }
            }
            // The counter starts at the number of requests, and each success or fail callback
            // lowers it, so the last callback to arrive rebuilds the grid. Example: three empty
            // children give 3, the third callback brings it to 0 and calls setUpGridView, and the
            // nested call here then returns true because the flag is already set.
            countLoadData = pivotshareChildTabsRequiringDataLoading.size();
            for(String pivotshareChildTabId : pivotshareChildTabsRequiringDataLoading) {
                // load each category
                IntegrationPivotshare.getCategoryMedia(pivotshareChildTabId, new IntegrationPivotshare.ListenerResponse() {
                    @Override
                    public void success(String response) {
                        countLoadData--;
                        if (countLoadData == 0) {
                            setUpGridView();
                        }
                    }

                    @Override
                    public void fail(String response) {
                        countLoadData--;
                        if (countLoadData == 0) {
                            setUpGridView();
                        }
                    }
                });
            }
            // With no empty child nothing was requested and no callback will ever come, so
            // returning true lets setUpGridView show the list right away.
            if(pivotshareChildTabsRequiringDataLoading.size() == 0) {
                return allDataIsLoaded;
            } else {
                return false;
            }
        } else {
            return allDataIsLoaded;
        }
    }

    /**
     * Shows the grid at once when every video of the tab is loaded. Otherwise it shows a spinner,
     * asks IntegrationPivotshare for collection or author media when the tab is of that kind, and
     * polls from a background thread until the videos arrive or the wait runs out.
     */
    public void loadingDataTab(final ViewGroup layout) {
        if(tab.allVideosAreLoaded()) {
            setUpGridView();
        } else {
            tabItems = tab.getItemList();

            // The spinner goes into mainLinearLayout and is cleared by the removeAllViews call in
            // setUpGridView.
            emptyFrameWithLoadingIcon();

            if(tab.isPivotshareTabWithVideosStillToBeLoaded()) {
                Log.e("BRIDENO", "This is a Pivotshare tab with items still to be loaded!");
                Log.e("BRIDENO", "" + tab.getDataSource());
                Log.e("BRIDENO", "" + tab.getPivotshareType());
                // Only the two Pivotshare types collection and author trigger a request here; the
                // null check on the type comes before equals, so a tab without a type is skipped
                // rather than failing.
                if(tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType() != null && tab.getPivotshareType().equals("collection")) {
                    IntegrationPivotshare.getCollectionMedia(tabId);
                }
                if(tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType() != null && tab.getPivotshareType().equals("author")) {
                    IntegrationPivotshare.getAuthorMedia(tabId);
                }
            }

            // Polls once a second for at most 60 passes, about a minute, and stops early as soon
            // as allVideosAreLoaded returns true.
            new Thread() {
                public void run() {
                    final int maximumLoops = 60;
                    int loops = 0;
                    while (!tab.allVideosAreLoaded() && loops < maximumLoops) {
                        // Wait
                        Log.e("BRIDENO", "All videos have not yet been loaded!");
                        try {
                            Log.d("BRIDENO", "Sleeping...");
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                        loops++;
                    }

                    // The fragment may have been detached while the thread slept; returning here
                    // keeps the thread from posting UI work for a fragment that no longer belongs
                    // to an activity.
                    if(!isAdded()) {
                        return; // We are not attached to a context!
                    }

                    if(tab.allVideosAreLoaded()) {
                        Log.e("BRIDENO", "All videos have been loaded! Show data to UI.");
                        // All videos have been loaded! Now that we're a new thread, we need to notify the UI thread.
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setUpGridView();
                            }
                        });
                    } else if(loops >= maximumLoops && !LVATabUtilities.videoLoadingErrorAlreadyDisplayed) {
                        Log.e("BRIDENO", "ERROR - VIdeos were not loaded after " + maximumLoops + " retries.");
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The activity may be finishing by the time this runnable
                                // executes, and showing a dialog on it then would fail.
                                if(LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing()) {
                                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                            .setTitle("Sorry, we couldn't load your video information.")
                                            .setMessage("Please check your internet connection and try again later.")
                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Do nothing.
                                                }
                                            }).show();
                                }
                            }
                        });
                        // Set right after posting, so another tab that times out later skips its
                        // own alert.
                        LVATabUtilities.videoLoadingErrorAlreadyDisplayed = true;
                    }
                }
            }.start();
        }
    }

    /**
     * Paints mainLinearLayout in the scheme's background and appends an indeterminate spinner.
     * Fragment.getResources throws IllegalStateException when the fragment is not attached; that
     * case is caught and the spinner is simply not added.
     */
    private void emptyFrameWithLoadingIcon() {
        try {
            // ColorScheme falls back to Light when the property is absent.
            String colorScheme = (LVATabUtilities.appProperties.get("ColorScheme") != null) ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";

            // Display nothing while the tab loads. This gives everything time to set itself up.
            mainLinearLayout.setBackgroundColor((LVATabUtilities.getDataSource().equals("Pivotshare") && colorScheme.equals("Dark")) ? Color.BLACK : Color.parseColor("#F2F2F2"));

            ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
            progressBar.setPadding(0, 0, 0, 0);

            mainLinearLayout.addView(progressBar);
        } catch(IllegalStateException e) {

        }
    }


    /**
     * Handles three cases. If everything is loaded, the grid is shown now. If the videos are
     * loaded but the YouTube details are not, a thread polls and, for the VidApp source, calls
     * loadDurationsAndTitles each pass. If the videos are not loaded, a thread waits for them and
     * then has the fragment rebuilt. Both waiting paths show the spinner in the meantime.
     */
    public void loadDataHorizontal() {
        if(tab.allVideosAreLoaded()) {
            if(tab.allYouTubeInformationIsLoaded()) {
                setUpGridView();
            } else {
                // This loop has no pass limit; it runs until allYouTubeInformationIsLoaded returns
                // true.
                new Thread() {
                    public void run() {
                        // Wait for the videos to load.
                        while (!tab.allYouTubeInformationIsLoaded()) {
                            // Still loading.
                            try {
                                Log.e("BRIDENO", "Still looping...");
                                sleep(1000);

                                // Only the VidApp source asks for durations and titles again on
                                // each pass; other sources just wait.
                                if(tab.getDataSource().equals("VidApp")) {
                                    IntegrationYouTube.loadDurationsAndTitles();
                                }
                            } catch (Exception e) {
                                Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                            }
                        }

                        // Same detach check as in loadingDataTab: no UI work is posted for a
                        // fragment that has lost its activity.
                        if(!isAdded()) {
                            return; // We are not attached to a context!
                        }

                        // All videos have been loaded! Now that we're a new thread, we need to notify the UI thread.
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setUpGridView();
                            }
                        });
                    }
                }.start();

                // The spinner is added on the UI thread right after the thread starts, and the
                // thread's setUpGridView is posted to the same thread, so the spinner is in place
                // before that posted call clears it.
                emptyFrameWithLoadingIcon();
            }
        } else {
            new Thread() {
                public void run() {
                    // Wait for the videos to load.
                    while (!tab.allVideosAreLoaded()) {
                        // Still loading.
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                    }

                    // All videos have been loaded! Rebuild the fragment.
                    LVATabUtilities.detachAndAttachFragment(tabPosition);
                }
            }.start();

            emptyFrameWithLoadingIcon();
        }
    }

    /**
     * Updates the toolbar for nested tabs and, for the downloads tab, warns once when there is
     * nothing to show.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tab that is not a parent gets a back icon and its own name as title, and for the
        // Pivotshare source the sliding tabs are hidden too. This is skipped when there are more
        // than five fragments and the pager's current item is 4.
        if(!isParent && tabId != null && !TabLayoutNavigator.isNullFragments()
                && (TabLayoutNavigator.getLengthFragments() <= 5 || LVATabUtilities.viewPager.getCurrentItem() != 4)) {
            LVATabUtilities.showBackIconAndTitle(tab.getName());
            if(LVATabUtilities.getDataSource().equals("Pivotshare")) {
                LVATabUtilities.mainActivity.hideOrShowSlidingTab(false);
            }
        }

        if(!isAlertShown && isDownloadsTab && !isOnStartUp && tabId != null) {
            String tabTitle = tab.getName();
            if (tabTitle.toLowerCase().equals("downloads")) {
                // tabItems was filled by setUpGridView from the downloaded files, so an empty list
                // means no video has been downloaded.
                if(tabItems.isEmpty()) {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("No Downloaded Videos")
                            .setMessage("Download any unlocked video to watch offline later.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isAlertShown = false;
                                }
                            }).show();
                }
                // Set even when the list has items, so this instance shows no alert on later view
                // creations unless the OK button has reset the flag.
                isAlertShown = true;
            }
        }
        // Start-up suppression covers one view creation only.
        isOnStartUp = false;
    }

    /**
     * Builds the collection details screen: a header thumbnail, an inner TabLayout switching
     * between the item list and a WebView with the description, and a RecyclerView whose adapter
     * gets the tab's item list.
     */
    private void setupCollectionDetailsLayout(ViewGroup layout) {
        layoutCollectionDetails = (FrameLayout) layout.findViewById(R.id.layout_collection_details);
        scrollWebView = (NestedScrollView) layout.findViewById(R.id.scroll_web_view);
        webViewAbout = (WebView) layout.findViewById(R.id.web_about);
        tabInside = (TabLayout) layout.findViewById(R.id.tab_inside);
        appBarLayout = (AppBarLayout) layout.findViewById(R.id.app_bar_layout);
        recyclerVideo = (RecyclerView) layout.findViewById(R.id.rv_video);
        imgTabThumbnail = (ImageView) layout.findViewById(R.id.img_tab_thumbnail);
        collapsingToolbarLayout = (CollapsingToolbarLayout) layout.findViewById(R.id.collapsing_toolbar_layout);

        tabItems = tab.getItemList();

        TabLayout.Tab tabVideos = tabInside.newTab();

        // The first tab's label depends on whether the tab holds sub items, videos or both; with
        // neither, the tab gets no text.
        if(tab.isItems() && !tab.isContainVideo())
            tabVideos.setText(Utilities.getCollectionsScreenCollectionsLabel());
        else if(!tab.isItems() && tab.isContainVideo())
            tabVideos.setText(TextResourceProvider.getLabelCollectionVideos(true));
        else if(tab.isItems() && tab.isContainVideo())
            tabVideos.setText("Items");
        TabLayout.Tab tabAbout = tabInside.newTab();
        tabAbout.setText(Utilities.getCollectionsScreenAboutLabel());
        tabInside.addTab(tabVideos);
        // The About tab is only added when there is a description; otherwise the whole inner
        // TabLayout is hidden and the item list is shown alone.
        if(!TextUtils.isEmpty(tab.getDescription())) {
            tabInside.addTab(tabAbout);
        }
        else{
            tabInside.setVisibility(View.GONE);
        }
        // HighlightHEX is stored without a leading #, so one is prefixed before parsing;
        // Color.parseColor throws IllegalArgumentException if the property is missing or
        // malformed.
        tabInside.setTabTextColors(Color.BLACK, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        tabInside.setSelectedTabIndicatorColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));


        tabInside.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the item list and 1 the About page; the WebView and its
                // NestedScrollView are shown and hidden together.
                switch (tab.getPosition()) {
                    case 0:
                        recyclerVideo.setVisibility(View.VISIBLE);
                        webViewAbout.setVisibility(View.GONE);
                        scrollWebView.setVisibility(View.GONE);
                        break;
                    case 1:
                        recyclerVideo.setVisibility(View.GONE);
                        scrollWebView.setVisibility(View.VISIBLE);
                        webViewAbout.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int[] screenSize = LVATabUtilities.getScreenSize();
        // The app bar's minimum height is 9/16 of the first value from getScreenSize, in integer
        // math; for 1080 that gives 607.
        appBarLayout.setMinimumHeight((screenSize[0] * 9) / 16);
        String thumbUri = tab.getThumbnailURI("medium");
        // Glide loads the medium thumbnail asynchronously and scales it to fit inside the header
        // image view.
        Glide.with(LVATabUtilities.context).load(thumbUri).fitCenter().into(imgTabThumbnail);

        LVADetailsViewWebClient webViewClient = new LVADetailsViewWebClient();
        webViewClient.setActivity(LVATabUtilities.mainActivity);
        String textData = tab.getDescription();
        SpannableString spannableText = new SpannableString(textData);
        Linkify.addLinks(spannableText, Linkify.ALL);
        // An empty description is replaced by a fixed placeholder text; the spannable becomes a
        // plain string when it is concatenated into the HTML below.
        spannableText = textData.equals("") ? new SpannableString("No description.")
                : spannableText;
        webViewAbout.setWebViewClient(webViewClient);
        // The drawable resource folder is the base URL, so relative references in the HTML resolve
        // against the app's drawables.
        webViewAbout.loadDataWithBaseURL("file:///android_res/drawable/", "<body>" + spannableText + "</body>", "text/html", "UTF-8", null);
        webViewAbout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        webViewAbout.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewAbout.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewAbout.setVerticalScrollBarEnabled(false);
        String colorScheme = (LVATabUtilities.appProperties.get("ColorScheme") != null) ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        // A Dark scheme gives black; otherwise the Pivotshare source gets white and other sources
        // a light grey, and the list on the next line uses a slightly darker grey.
        layoutCollectionDetails.setBackgroundColor(colorScheme.equals("Dark") ? Color.BLACK : (LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5")));
        recyclerVideo.setBackgroundColor(colorScheme.equals("Dark") ? Color.BLACK : (LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#EEEEEE")));
        // One unit is two density pixels; the bottom padding is five units, for example 4 * 5 = 20
        // px at density 2.0.
        int tabBarBottomPadding = (int) (2.0F * LVATabUtilities.getScreenDensity());

        if (TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() && tabPosition >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            // This is a "More" page ("More" tab for phones, "More" page for tablets), it doesn't have the bottom navigation rounded corners.
            recyclerVideo.setPadding(0, 0, 0, tabBarBottomPadding * 5);
            scrollWebView.setPadding(0, 0, 0, tabBarBottomPadding * 5);
        } else {
            // This is a regular case. The tab bar is at the bottom.
            recyclerVideo.setPadding(0, 0, 0, tabBarBottomPadding * 5);
            scrollWebView.setPadding(0, 0, 0, tabBarBottomPadding * 5);
        }

        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAdapter(inflater);
        // The column count comes from UtilityTablet; Pivotshare author tabs get more, so 1 becomes
        // 2 and 3 becomes 4.
        int numberOfColumns = UtilityTablet.calculateNumberOfColumns(getResources());
        if (tab.getSourceId().equals("author") && (LVATabUtilities.getDataSource().equals("Pivotshare"))) {
            numberOfColumns = numberOfColumns < 2 ? numberOfColumns *2 : numberOfColumns + 1;
        }

        // A grid is used only with more than one column and not for the two horizontal scroll
        // templates; those templates and single-column screens get a vertical LinearLayoutManager.
        if(numberOfColumns > 1 && !tab.getTemplateName().equals("Videos (Horizontal Scroll)") && !tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
            // Small and large thumbnail templates get 5 dp of item padding in the grid; other
            // templates get none.
            adapter.setPadding((tab.getTemplateName().equals("Videos (Small Thumbnails)") || tab.getTemplateName().equals("Videos (Large Thumbnails)")) ? LVATabUtilities.dpToPx(5) : 0);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(LVATabUtilities.context, numberOfColumns);
            if (tab.getTemplateName().equals("Videos (Horizontal &amp; Vertical Scroll)")) {
                // Positions 0 and 1 span the whole row when the tab shows a carousel or a feature
                // collection, so those headers sit above the one-cell items.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if ((position == 0 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable())) || (position == 1 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
            recyclerVideo.setLayoutManager(gridLayoutManager);
            recyclerVideo.addItemDecoration(new DividerItemDecoration(30, 0, 30, 30,  numberOfColumns, 1));
        } else {
            recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            recyclerVideo.addItemDecoration(new DividerItemDecoration(30, 0, 0, 0,  numberOfColumns, 1));
            if(LVATabUtilities.getDataSource().equals("Pivotshare") && tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                recyclerVideo.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(LVATabUtilities.context, android.support.v7.widget.DividerItemDecoration.VERTICAL));
            }
        }
        // The adapter is attached first and then given the list that tab.getItemList returned.
        recyclerVideo.setAdapter(adapter);
        adapter.setDataSource(tabItems);
    }

    /**
     * Builds tabItems for the current tab, clears mainLinearLayout, and then adds a new
     * RecyclerView, or a spinner while loadDataTabHorizontalScroll is still waiting for child
     * media. Every loading path ends here, including the callbacks of those child requests.
     */
    private void setUpGridView() {
        tabItems = new ArrayList<>();
        // For a horizontal scroll tab of type tab, the row list is built here: a row for the
        // VHXMovies tab and one for the VHXSeries tab when they have items, then each child tab
        // that already has items.
        if (tab.getTemplateName().equals("Videos (Horizontal Scroll)") && tab.getType().equals("tab")) {
            if(LVATabUtilities.vidAppTabs.get("VHXMovies") != null && LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().size() > 0) {
                Log.e("BRIDENO", "Adding movies tab!");
                TabItem tabItem = new TabItem();
                tabItem.setType("collection");
                tabItem.setChildId("VHXMovies");
                tabItems.add(tabItem);
            } else {
                Log.e("BRIDENO", "NOT adding movies tab!");
            }
            if(LVATabUtilities.vidAppTabs.get("VHXSeries") != null && LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().size() > 0) {
                Log.e("BRIDENO", "Adding series tab!");
                TabItem tabItem = new TabItem();
                tabItem.setType("collection");
                tabItem.setChildId("VHXSeries");
                tabItems.add(tabItem);
            } else {
                Log.e("BRIDENO", "NOT adding series tab!");
            }
            // The loop walks a copy of the tab's item list, so a change to that list during the
            // loop cannot raise ConcurrentModificationException here.
            for(TabItem tabItem : new ArrayList<>(tab.getItemList())) {
                Tab subTab = LVATabUtilities.vidAppTabs.get(tabItem.childId);
                if (subTab.getTabItems().values().size() > 0) {
                    tabItems.add(tabItem);
                }
            }
        }
        else if (tab.getIsMainTab().equals("1") && tab.getName().toLowerCase().equals("downloads")) {
            // Downloads are listed from local storage with 1-based positions stored as strings;
            // three videos get "1", "2" and "3".
            Video[] videos = Utilities.getDownloadedVideos();
            for (int i=0; i < videos.length; i++) {
                TabItem tabItem = new TabItem();
                tabItem.setTabId(tabId);
                tabItem.setChildId(videos[i].getVideoId());
                tabItem.setType("video");
                tabItem.setPosition(i+1+ "");
                tabItems.add(tabItem);
            }
        } else {
            tabItems = tab.getItemList();
        }

        // Removes the spinner and any earlier list before the new content is added.
        mainLinearLayout.removeAllViews();

        // Add the recyclerView

        if (loadDataTabHorizontalScroll()) {
            // The order matters: setUpRecyclerView builds the list and its adapter, and only then
            // is it added to the emptied layout.
            setUpRecyclerView();
            mainLinearLayout.addView(recyclerView);
        } else {
            emptyFrameWithLoadingIcon();
        }
    }

    /**
     * Creates a new RecyclerView that fills mainLinearLayout, with padding, a layout manager, item
     * decorations and a new adapter chosen for the tab; the caller adds it to the layout.
     */
    private void setUpRecyclerView() {
        recyclerView = new RecyclerView(LVATabUtilities.context);

        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);

        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        // Same background rule as the details screen: black for Dark, white for the Pivotshare
        // source, light grey otherwise.
        mainLinearLayout.setBackgroundColor(colorScheme.equals("Dark") ? Color.BLACK : (LVATabUtilities.getDataSource().equals("Pivotshare")) ? Color.WHITE : Color.parseColor("#F5F5F5"));

        // Top and bottom padding are both five units of two density pixels, 20 px each at density
        // 2.0.
        int tabBarBottomPadding = (int) (2.0F * LVATabUtilities.getScreenDensity());
        if (TabLayoutNavigator.getLengthFragments()> LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() && tabPosition >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            // This is a "More" page ("More" tab for phones, "More" page for tablets), it doesn't have the bottom navigation rounded corners.
            recyclerView.setPadding(0, (tabBarBottomPadding * 5), 0,  (tabBarBottomPadding * 5));
        } else {
            // This is a regular case. The tab bar is at the bottom.
            recyclerView.setPadding(0, (tabBarBottomPadding * 5), 0,  (tabBarBottomPadding * 5));
        }

        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new adapter is made on every call, so rows bound by the previous list are dropped
        // together with it.
        initAdapter(inflater);

        // Pick the correct numberOfColumns.
        int numberOfColumns = UtilityTablet.calculateNumberOfColumns(getResources());

        // Pivotshare author tabs get extra columns.
        if (tab.getSourceId().equals("author") && (LVATabUtilities.getDataSource().equals("Pivotshare"))) {
            numberOfColumns = numberOfColumns < 2 ? numberOfColumns *2 : numberOfColumns +1;
        }

        if(numberOfColumns > 1 && !tab.getTemplateName().equals("Videos (Horizontal Scroll)") && !tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
            adapter.setPadding((tab.getTemplateName().equals("Videos (Small Thumbnails)") || tab.getTemplateName().equals("Videos (Large Thumbnails)")) ? LVATabUtilities.dpToPx(5) : 0);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(LVATabUtilities.context, numberOfColumns);
            if (tab.getTemplateName().equals("Videos (Horizontal &amp; Vertical Scroll)")) {
                // Positions 0 and 1 take the full span when a carousel or feature collection is
                // enabled, the same rule as in the details screen.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if ((position == 0 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable())) || (position == 1 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
            recyclerView.setLayoutManager(gridLayoutManager);

            if(!LVATabUtilities.getDataSource().equals("Pivotshare") && tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                recyclerView.addItemDecoration(new DividerItemDecoration(30, 0, 30, 30,  numberOfColumns, 0));
            }
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            // Pivotshare horizontal scroll lists get the support library's vertical line divider;
            // every other linear list gets the app's spacing decoration.
            if(LVATabUtilities.getDataSource().equals("Pivotshare") && tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(LVATabUtilities.context, android.support.v7.widget.DividerItemDecoration.VERTICAL));
            } else {
                recyclerView.addItemDecoration(new DividerItemDecoration(30, 0, 0, 0,  numberOfColumns, 0));
            }
        }
        recyclerView.setAdapter(adapter);
        adapter.setDataSource(tabItems);
    }


    /**
     * Passes this fragment as the CollectionOrVideoListener, so the adapter can call back into
     * setUpTabItem and onPivotShareCarouselItemClick while it binds rows.
     */
    private void initAdapter(LayoutInflater inflater) {
        adapter = CollectionOrVideoAdapterFatory.getAdapter(inflater, tab, roundButtonWidth, this);
    }


    /**
     * Receives the UNLOCKVIDEOS action registered in registerUnlockOrLockVideos and re-binds every
     * row, so lock icons and click handlers are set again for the current sign-in state.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is null until a list has been built, for example while the spinner is
            // still showing.
            if( adapter != null )
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * When the device rotates, the cached column count is reset and the list is rebuilt, so the
     * grid uses the column count for the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        mainLinearLayout = (LinearLayout) getView().findViewById(R.id.mainLinearLayout);
        // Resetting before the rebuild makes calculateNumberOfColumns work out the count again for
        // the new configuration.
        UtilityTablet.resetNumberOfColumns();

        // Set GridView adapter.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            // Any exception during the rebuild is printed and not rethrown.
            try {

                mainLinearLayout.removeAllViews();
                setUpRecyclerView();
                mainLinearLayout.addView(recyclerView);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each time the downloads tab becomes visible, the current fragment is detached and reattached
     * so its list is read again from the downloaded files.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser && isDownloadsTab) {
            Utilities.detachAndAttachCurrentFragment();
        }
    }

    /**
     * Adds a plain arrow image at the bottom right of the row and makes the whole row open the
     * child tab. An About template or template id 4 opens AboutTab, a Website template or id 5
     * opens WebTab, and anything else opens a nested CollectionOrVideoTab. The arrow itself gets
     * no listener; taps are handled by the row.
     */
    private void addGoToAnotherViewButton(ViewGroup mainLL, RelativeLayout mainRL, final String tabID) {
        Log.e("BRIDENO", "addGoToAnotherViewButton");
        ImageView goToView = new ImageView(LVATabUtilities.context);
        goToView.setId(GO_TO_ANOTHER_VIEW_ARROW);
        // With a null row layout the arrow is created and styled but never placed on screen.
        if(mainRL!= null) mainRL.addView(goToView);

        String colorScheme = (LVATabUtilities.appProperties.get("ColorScheme") != null) ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        // The arrow is tinted black for the Light scheme and white for any other.
        goToView.setColorFilter(colorScheme.equals("Light") ? Color.BLACK : Color.WHITE);
        Glide.with(LVATabUtilities.context).load(R.drawable.open).fitCenter().into(goToView);
        goToView.setLayoutParams(new RelativeLayout.LayoutParams(roundButtonWidth, roundButtonWidth));
        // Padding is a quarter of the width on each side, so a 72 px arrow gets 18 px and draws
        // its image in the middle 36 px.
        final int padding = roundButtonWidth / 4;
        goToView.setPadding(padding, padding, padding, padding);

        ((RelativeLayout.LayoutParams) goToView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) goToView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (LVATabUtilities.vidAppTabs.get(tabID).getTemplateName().equals("About") || LVATabUtilities.vidAppTabs.get(tabID).getTemplateId().equals("4")) {
            mainLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isClickableValid()) {
                        AboutTab aboutTab = new AboutTab();
                        aboutTab.setTabId(tabID);
                        aboutTab.setBottomMargin(false);
                        // Fragment tags join the class name and the target tab id, giving one tag
                        // per target tab.
                        TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + tabID);
                    }
                }
            });
        }
        else if (LVATabUtilities.vidAppTabs.get(tabID).getTemplateName().equals("Website") || LVATabUtilities.vidAppTabs.get(tabID).getTemplateId().equals("5")) {
            mainLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isClickableValid()) {
                        WebTab webTab = new WebTab();
                        webTab.setTabId(tabID);
                        TabLayoutNavigator.add(webTab, webTab.getClass().getName() + tabID);
                    }
                }
            });
        }
        else {
            mainLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Unlike the two branches above, this click is not debounced; it opens the
                    // child only if the child's videos are loaded at the moment of the tap, and
                    // does nothing otherwise.
                    if (Utilities.vidAppVideosAreLoaded(tabID)) {
                        CollectionOrVideoTab subTab = new CollectionOrVideoTab();
                        subTab.setTabId(tabID);
                        // Passing this tab's position means the nested tab's onCreateView skips
                        // deriving one of its own.
                        subTab.setTabPosition(tabPosition);
                        TabLayoutNavigator.add(subTab, subTab.getClass().getName() + tabID);
                    }
                }
            });
        }
    }

    /**
     * Variant that adds a round highlight button and gives the button and the row one shared
     * listener, with the same three targets as above. For a child whose videos are not loaded yet,
     * the row's listener is cleared and the button gets none, so taps do nothing until the row is
     * bound again.
     */
    private void addGoToAnotherViewButton(ViewGroup mainLL, RelativeLayout addButtonRL, final String tabID, String content) {
        Log.e("BRIDENO", "addGoToAnotherViewButton 2");

        // The button is drawn in the highlight colour with a white image.
        ImageButton addButton = addRoundButton(addButtonRL, content, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

        // Determine if the videos are loaded before trying to view this subTab.
        if (LVATabUtilities.vidAppTabs.get(tabID).getTemplateName().equals("About") || LVATabUtilities.vidAppTabs.get(tabID).getTemplateId().equals("4")) {
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        AboutTab aboutTab = new AboutTab();
                        aboutTab.setTabId(tabID);
                        TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + tabID);
                    }
                }
            };
            addButton.setOnClickListener(onClick);
            mainLL.setOnClickListener(onClick);
        }
        else if (LVATabUtilities.vidAppTabs.get(tabID).getTemplateName().equals("Website") || LVATabUtilities.vidAppTabs.get(tabID).getTemplateId().equals("5")) {
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickableValid()) {
                        Log.d("BRIDENO", "Go to a subTab!");
                        WebTab webTab = new WebTab();
                        webTab.setTabId(tabID);
                        TabLayoutNavigator.add(webTab, webTab.getClass().getName() + tabID);
                    }
                }
            };
            addButton.setOnClickListener(onClick);
            mainLL.setOnClickListener(onClick);
        }
        else {
            if (!Utilities.vidAppVideosAreLoaded(tabID)) {
                Log.e("BRIDENO", "Videos are not loaded!");
                mainLL.setOnClickListener(null);
            } else {
                View.OnClickListener onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("BRIDENO", "Go to a subTab!");
                        CollectionOrVideoTab subTab = new CollectionOrVideoTab();
                        subTab.setTabId(tabID);
                        subTab.setTabPosition(tabPosition);
                        TabLayoutNavigator.add(subTab, subTab.getClass().getName() + tabID);
                    }
                };
                addButton.setOnClickListener(onClick);
                mainLL.setOnClickListener(onClick);
            }
        }
    }

    /**
     * Creates the round button through LVATabUtilities, pins it to the right with a 25 px right
     * margin and without bottom alignment, and gives it the shared arrow id so setUpTabItem can
     * remove it when the row is bound again.
     */
    private ImageButton addRoundButton(RelativeLayout addButtonRL, String content, int colorCircle, int colorImage) {
        ImageButton addButton = LVATabUtilities.createRoundButton(content, roundButtonWidth, colorCircle, colorImage);

        ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).rightMargin=25;
        addButtonRL.addView(addButton);
        addButton.setId(GO_TO_ANOTHER_VIEW_ARROW);

        addButton.setTag("RoundButton");    // Lets the download task find this button by tag.

        return addButton;
    }

    /**
     * Binds one row for adapters that pass a row LinearLayout and a RelativeLayout. Tab and
     * collection items get either a lock icon and the purchase alert, or a navigation control.
     * Video items get a go-to control whose style follows ConditionUsingFeature, a lock icon when
     * the video is not purchased, and a click handler from getGoToAnotherViewClickHandler.
     */
    @Override
    public void setUpTabItem(final TabItem tabItem, ViewGroup mainLL, RelativeLayout mainRL, TextView labelRunningTime, View symbolLock) {
        Log.e("BRIDENO", "setUpTabItem");

        // Rows are recycled, so the control added by this row's previous binding is looked up by
        // its fixed id and removed before a new one is added.
        View goToAnotherViewButton = mainRL.findViewById(GO_TO_ANOTHER_VIEW_ARROW);
        if (goToAnotherViewButton != null) mainRL.removeView(goToAnotherViewButton);
        // String.matches has to match the whole string, so only the exact types tab and collection
        // take this branch.
        if (tabItem.getType().matches("tab|collection")) {
            // A tab locked until sign-in is treated as locked only while the user is signed out;
            // signed in, it gets normal navigation.
            if (Utilities.tabIsLockedUntilSignIn(LVATabUtilities.vidAppTabs.get(tabItem.getChildId())) && !Utilities.userIsSignedIn()) {
                //The tab (sub tab and collection) are locked until sign in -> Show lock icon & popup login
                View.OnClickListener onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.e("BRIDENO", "on Click collections or tab");
                        Utilities.showPurchaseSubscriptionAlert();
                    }
                };
                mainRL.setOnClickListener(onClick);
                mainLL.setOnClickListener(onClick);

                if ( symbolLock != null ) {
                    symbolLock.setVisibility(View.VISIBLE);
                }
            }
            else {
                //The tab (sub tab and collection) is not locked until sign in -> Show video or open next screen
                if ( symbolLock != null ) {
                    Log.e("BRIDENO", "symbolLock is null");
                    symbolLock.setVisibility(View.GONE);
                }

                // These two templates get the plain arrow with a row-wide click; every other
                // template gets the round button.
                if (tab.getTemplateName().equals("Videos (Basic Thumbnails)") ||  tab.getTemplateName().equals("Videos (Large Thumbnails No Button)"))
                {
                   addGoToAnotherViewButton(mainLL, mainRL, tabItem.getChildId());
                }
                else
                    addGoToAnotherViewButton(mainLL, mainRL, tabItem.getChildId(), "goToAnotherView");
            }
        } else { //type = video
            if(ConditionUsingFeature.isSetupGoToButtonAllTheSame()) {
                Log.e("BRIDENO", "addGoToAnotherViewButton");
                ImageView goToView = new ImageView(LVATabUtilities.context);
                mainLL.addView(goToView);

                String colorScheme = (LVATabUtilities.appProperties.get("ColorScheme") != null) ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
                goToView.setColorFilter(colorScheme.equals("Light") ? Color.BLACK : Color.WHITE);
                Glide.with(LVATabUtilities.context).load(R.drawable.open).fitCenter().into(goToView);
                goToView.setLayoutParams(new RelativeLayout.LayoutParams(roundButtonWidth, roundButtonWidth));
                final int padding = roundButtonWidth / 4;
                goToView.setPadding(padding, padding, padding, padding);
                ((RelativeLayout.LayoutParams) goToView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) goToView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Listeners are cleared first so a recycled row does not keep the handler of the
                // item it showed before.
                goToView.setOnClickListener(null);
                mainLL.setOnClickListener(null);
                final Video currentVideo = tabItem.getVideo();
                if (symbolLock != null) {
                    // A null video shows no lock; only a known video that is not purchased shows
                    // one.
                    if (currentVideo != null && !currentVideo.isPurchased()) {
                        symbolLock.setVisibility(View.VISIBLE);
                    } else {
                        symbolLock.setVisibility(View.GONE);
                    }
                }
                View.OnClickListener onClick = getGoToAnotherViewClickHandler(tabItem, currentVideo);
                goToView.setOnClickListener(onClick);
                mainLL.setOnClickListener(onClick);
            } else{
                final ImageButton goToButton = addRoundButton(mainRL, "goToAnotherView", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

                // Same clearing as in the other branch, so the new handler replaces anything left
                // from the row's last item.
                goToButton.setOnClickListener(null);
                mainLL.setOnClickListener(null);
                final Video currentVideo = tabItem.getVideo();

                if (symbolLock != null) {
                    if (currentVideo != null && !currentVideo.isPurchased()) {
                        symbolLock.setVisibility(View.VISIBLE);
                    } else {
                        symbolLock.setVisibility(View.GONE);
                    }
                }
                View.OnClickListener onClick = getGoToAnotherViewClickHandler(tabItem, currentVideo);
                goToButton.setOnClickListener(onClick);
                mainLL.setOnClickListener(onClick);
            }
        }
    }

    /**
     * Chooses the tap action for a video row. On the search screen a signed-out user gets the
     * purchase screen for the video; everywhere else the tap opens the video details screen for
     * this tab and position. Both actions are debounced by isClickableValid.
     */
    private View.OnClickListener getGoToAnotherViewClickHandler(final TabItem tabItem, final Video currentVideo){
        if(tabItem.getTabId().equals("SearchScreen")&& !SignInState.loggedIn())
        {
            return new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isClickableValid()) {
                        Log.e("BRIDENO", "on Click collections or tab");
                            ShowPurchaseScreenOnTopForSearchPageHandler.showPurchaseScreenVideo(currentVideo);
                    }
                }
            };
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isClickableValid()) {
                    Log.e("BRIDENO", "on Click collections or tab");
                    Utilities.showDetailsScreen(currentVideo, tab, CollectionOrVideoTab.this, tabPosition);
                }
            }
        };
    }

    /**
     * Accepts a click only if at least CLICK_TIME_INTERVAL ms have passed since the last accepted
     * one, and records its time. Example: after a click accepted at t, a click at t + 1500 is
     * rejected and leaves the stored time at t, so a click at t + 2000 is accepted. The stored
     * time is shared by every handler of this fragment, so a quick tap on another row is rejected
     * too.
     */
    private boolean isClickableValid() {
        // Current click time.
        long currentMill = System.currentTimeMillis();

        // If click is not too fast, click is valid:
        if(currentMill - mLastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        } else {
            mLastClickTime = currentMill;
            return true;
        }
    }


    /**
     * Binds a row for adapters that give a single container. Videos open the details screen with
     * the tab named by the item's own tabId. Tab and collection items open AboutTab, WebTab or a
     * nested CollectionOrVideoTab, unless the child is locked until sign-in and the user is signed
     * out.
     */
    @Override
    public void setUpTabItem(final TabItem tabItem, ViewGroup mainRL, View symbolLock) {
        Log.e("BRIDENO", "setUpTabItem");
        if(!tabItem.getType().equals("tab") && !tabItem.getType().equals("collection")) {
            final Video videoBeingDisplayed = tabItem.getVideo();

            if(symbolLock != null) {
                // The lock icon shows only for a known video that is not purchased; a null video
                // hides it.
                if(videoBeingDisplayed != null && videoBeingDisplayed.isPurchased() == false) {
                    symbolLock.setVisibility(View.VISIBLE);
                } else {
                    symbolLock.setVisibility(View.GONE);
                }
            }

            mainRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Ignore clicks that come too fast.
                    if (isClickableValid()) {
                        // The details screen gets the item's own tab, looked up at click time, not
                        // this fragment's tab, which can differ for rows gathered from other tabs.
                        Tab tempTab = LVATabUtilities.vidAppTabs.get(tabItem.getTabId());
                        Utilities.showDetailsScreen(videoBeingDisplayed, tempTab, CollectionOrVideoTab.this, tabPosition);
                    }
                }
            });
        }
        else {
            Tab subTab = LVATabUtilities.vidAppTabs.get(tabItem.childId);
            // A locked child with a signed-out user gets no listener from this call, so the row
            // keeps whatever listener it had before.
            if(subTab != null && subTab.getProperties()!= null && subTab.getProperties().get("LockedUntilSignIn")!= null && subTab.getProperties().get("LockedUntilSignIn").equals("1") && !SignInState.loggedIn())
            { }
            else {
                if (LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateName().equals("About") || LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateId().equals("4")) {
                    mainRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (isClickableValid()) {
                                Log.d("BRIDENO", "Go to a subTab!");
                                AboutTab aboutTab = new AboutTab();
                                aboutTab.setTabId(tabItem.childId);
                                TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + tabItem.childId);
                            }
                        }
                    });
                    // A purchased item hides the lock symbol; for other items this call leaves the
                    // symbol as it was.
                    if (symbolLock != null && tabItem.isPurchased()) {
                        symbolLock.setVisibility(View.GONE);
                    }
                } else if (LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateName().equals("Website") || LVATabUtilities.vidAppTabs.get(tabItem.childId).getTemplateId().equals("5")) {
                    mainRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (isClickableValid()) {
                                Log.d("BRIDENO", "Go to a subTab!");
                                WebTab webTab = new WebTab();
                                webTab.setTabId(tabItem.childId);
                                TabLayoutNavigator.add(webTab, webTab.getClass().getName() + tabItem.childId);
                            }
                        }
                    });
                    if (symbolLock != null && tabItem.isPurchased()) {
                        symbolLock.setVisibility(View.GONE);
                    }
                } else {
                    // While the child's videos are still loading, a tap only checks again. The
                    // first tap after loading swaps in the real listener without navigating, so it
                    // takes one more tap to open the child: a tap during loading does nothing, the
                    // next installs the listener, the third navigates.
                    if (!Utilities.vidAppVideosAreLoaded(tabItem.childId)) {
                        mainRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (Utilities.vidAppVideosAreLoaded(tabItem.childId)) {
                                    View.OnClickListener onClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            Log.d("BRIDENO", "Go to a subTab!");
                                            CollectionOrVideoTab subTab = new CollectionOrVideoTab();
                                            subTab.setTabId(tabItem.childId);
                                            subTab.setTabPosition(tabPosition);
                                            TabLayoutNavigator.add(subTab, subTab.getClass().getName() + tabItem.childId);
                                        }
                                    };
                                    mainRL.setOnClickListener(onClick);
                                }
                            }
                        });
                        if (symbolLock != null && tabItem.isPurchased()) {
                            symbolLock.setVisibility(View.GONE);
                        }
                    } else {
                        // With the child's videos already loaded, the row opens it directly; this
                        // listener is not debounced.
                        mainRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Log.d("BRIDENO", "Go to a subTab!");
                                CollectionOrVideoTab subTab = new CollectionOrVideoTab();
                                subTab.setTabId(tabItem.childId);
                                subTab.setTabPosition(tabPosition);
                                TabLayoutNavigator.add(subTab, subTab.getClass().getName() + tabItem.childId);
                            }
                        });
                        if (symbolLock != null && tabItem.isPurchased()) {
                            symbolLock.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only carousel features of type media get a listener. The click opens the details screen only
     * when the video id is in vidAppVideos; it passes the Video built here, which has only its id
     * set, together with the tab given by the adapter.
     */
    @Override
    public void onPivotShareCarouselItemClick(final Feature feature, RelativeLayout mainRL, final Tab tab) {
        if(feature!= null && mainRL!= null){
            if(feature.getFeatureType().equals("media")) { // Video Type
                final Video videoBeingDisplayed = new Video();
                videoBeingDisplayed.setVideoId(String.valueOf(feature.getVideoId()));
                mainRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The lookup runs at click time, so a video that arrives in vidAppVideos
                        // after binding still becomes clickable without re-binding the row.
                        Video v = LVATabUtilities.vidAppVideos.get(videoBeingDisplayed.getVideoId());
                        if(v != null) {
                            Utilities.showDetailsScreen(videoBeingDisplayed, tab, CollectionOrVideoTab.this, tabPosition);
                        }
                    }
                });
            }
        }
    }

    //Cancel Video in Download Task
    private void cancelVideoDownload(int position) {
        // Cancels every task in the shared list whose video id matches the item at this position,
        // deletes the video through Video.deleteVideo and rebuilds the fragment so the row shows
        // its idle state.
        Log.d("BRIDENO", "CANCEL VIDEO DOWNLOADED");
        for (int i = 0; i < downloadTasks.size(); i++) {
            // Matching uses the id each task recorded when it was created, so a task is found even
            // after tabItems has been replaced by a rebuild.
            if (downloadTasks.get(i).videoId.equals(tabItems.get(position).getVideo().getVideoId())) {
                //Cancel downloading
                downloadTasks.get(i).cancel(true);
            }
        }

        tabItems.get(position).getVideo().deleteVideo(LVATabUtilities.context);
        Utilities.detachAndAttachCurrentFragment();
    }

    //Start Download Task
    private void downloadVideo(int position) {
        // Downloads start only when LVATabUtilities reports a connection; otherwise an alert asks
        // the user to connect.
        if(LVATabUtilities.isConnected()) {
            Boolean isAnyDownload = false;
            for (int i = 0; i < downloadTasks.size(); i++) {
                // Any running task in the static list counts, including tasks started from other
                // instances of this fragment.
                if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
                    isAnyDownload = true;
                }
            }
            // The alert only informs; the new task is still created and started below.
            // AsyncTask.execute runs tasks one after another on its default serial executor, so a
            // direct download waits for the one already running.
            if (isAnyDownload) {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Another download is currently in progress!")
                        .setMessage("This download will start once your other downloads are complete.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing.
                            }
                        }).show();
            }
            // The task is added to the list before it starts, so cancelVideoDownload can find it
            // by video id.
            DownloadTask downloadTask = new DownloadTask(LVATabUtilities.mainActivity, position);
            downloadTasks.add(downloadTask);

            if (tabItems.get(position).getVideo().getDataSource().equals("VHX")) {
                LVATabUtilities.downloadVHXVideo(tabItems.get(position).getVideo().getVideoId(), downloadTask);
            } else {
                // Download straight from the file URL over https.
                downloadTask.execute((tabItems.get(position).getVideo().getDownloadFileUrl() + "&download=1").replace("http:", "https:"));
            }
        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Please check your internet connection.")
                    .setMessage("An internet connection is required to download videos.")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    }).show();
        }
    }

    /**
     * Downloads one video file for the item at a fixed position in tabItems. The result is null on
     * success or cancellation, or an error text otherwise. videoId holds the video id taken at
     * construction and is what cancellation matches on.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * The main activity, used for the wake lock, the files directory and the completion toast.
         */
        private Context context;
        private int position;
        private String videoId;

        /**
         * Highest percentage reported so far; onProgressUpdate only raises it.
         */
        private int progress;
        /**
         * Set from the first argument once doInBackground starts.
         */
        public String urlBeingDownloaded;

        public DownloadTask(Context context, int position) {
            this.context = context;
            this.position = position;
            // Reads tabItems at construction, so the list must already hold a video at this
            // position.
            this.videoId = tabItems.get(position).getVideo().getVideoId();
            this.progress = 0;
        }

        /**
         * Streams the first URL into a file named after the video id in the app's private files
         * directory. A partial wake lock keeps the CPU running, and the finally block releases it
         * on every exit: success, error return or cancellation.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                Log.d("BRIDENO", "CollectionOrVideoTab doInBackground(" + sUrl[0] +")");
                URL url = new URL(sUrl[0]);
                urlBeingDownloaded = sUrl[0];

                connection = (HttpURLConnection) url.openConnection();

                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the server sends no length; that value is
                // stored as it is, and progress is then not published.
                int fileLength = connection.getContentLength();
                tabItems.get(position).getVideo().setFileSize(fileLength);

                try {
                    // Caches the size under the video id plus FileSize and the purchase state
                    // under the product id plus Purchased in default preferences; any failure here
                    // is printed and the download goes on.
                    PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putInt(tabItems.get(position).getVideo().getVideoId()+"FileSize", tabItems.get(position).getVideo().getFileSize()).apply();
                    PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putBoolean(tabItems.get(position).getVideo().getProductId()+"Purchased", tabItems.get(position).getVideo().getProduct().getPurchased()).apply();
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // download the file
                input = connection.getInputStream();
                // FileOutputStream truncates by default, so an earlier file of the same video is
                // overwritten.
                output = new FileOutputStream(context.getFilesDir() + "/" + tabItems.get(position).getVideo().getVideoId());
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4096-byte chunks until end of stream. A cancellation seen between
                // chunks returns null, and the finally block still closes the streams and releases
                // the lock.
                while ((count = input.read(data)) != -1)
                {
                    // allow canceling with back button
                    if (isCancelled()) { return null; }
                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // total is a long, so total * 100 cannot overflow for large files;
                        // 2,048,000 of 4,096,000 bytes publishes 50.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            }
            catch (Exception e) {
                // Any exception, including an IOException from a full disk, becomes the result
                // text that onPostExecute checks.
                return e.toString();
            }
            finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                }
                catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                wakeLock.release();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No row view is bound to this task.
            View rowView = null;
            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            //Let know progress of Downloading and Change button to Cancel Downloading
            if(!isItem3) {
                TextView textView = (TextView) rowView.findViewById(R.id.labelTextView);
                TextView labelRunningTime = (TextView) rowView.findViewById(R.id.labelRunningTime);
                textView.setTextColor(Color.TRANSPARENT);
                labelRunningTime.setTextColor(Color.TRANSPARENT);
            }
            //Add button to cancel downloading when download
            final ImageButton downloadButton = (ImageButton) rowView.findViewWithTag("RoundButton");   // Unlocked case
            downloadButton.setImageResource(R.drawable.delete_filled);
            final int padding = downloadButton.getLayoutParams().width / 3;
            downloadButton.setPadding(padding, padding, padding, padding);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    cancelVideoDownload(position);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Keeps the highest value seen, so an out-of-order smaller update does not lower the
            // stored progress.
            if(progress[0] > this.progress) {
                this.progress = progress[0];
            }

            try {
                if (!isCancelled()) {
                    // No row view is bound to this task.
                    View rowView = null;
                    ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress[0]);
                    if (!isItem3) {
                        TextView textView = (TextView) rowView.findViewById(R.id.labelTextView);
                        TextView labelRunningTime = (TextView) rowView.findViewById(R.id.labelRunningTime);
                        textView.setTextColor(Color.TRANSPARENT);
                        labelRunningTime.setTextColor(Color.TRANSPARENT);
                    }
                    final ImageButton downloadButton = (ImageButton) rowView.findViewWithTag("RoundButton");   // Unlocked case
                    downloadButton.setImageResource(R.drawable.delete_filled);
                    final int padding = downloadButton.getLayoutParams().width / 3;
                    downloadButton.setPadding(padding, padding, padding, padding);
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            cancelVideoDownload(position);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * AsyncTask calls this only for a task that was not cancelled; a cancelled task gets
         * onCancelled instead. An error result is logged and only a message containing No space
         * shows an alert, while success shows a toast. Either way the current fragment is rebuilt
         * so the rows match the new file state.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Log.d("BRIDENO", "CollectionOrVideoTab Download error: " + result);
                    if(result.contains("No space")) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Download error")
                                .setMessage("No space left on device.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing.
                                    }
                                }).show();
                    }
                } else {
                    Toast.makeText(context, "Download complete!", Toast.LENGTH_LONG).show();
                }
                Utilities.detachAndAttachCurrentFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Any value other than -1 stops onCreateView from deriving the position itself.
     */
    public void setTabPosition(int position) {
        tabPosition = position;
    }

    /**
     * Used by onViewCreated to decide whether to show the back icon and title.
     */
    public void setParent(boolean parent) {
        isParent = parent;
    }

    public Tab getTab() { return tab; }

    public boolean isParent() {
        return isParent;
    }

    /**
     * Suppresses the empty-downloads alert for the next view creation only.
     */
    public void setIsOnStartUp(boolean isOnStartUp) { this.isOnStartUp = isOnStartUp; }

    /**
     * Creates the receiver once and registers it for the UNLOCKVIDEOS action; getContext must be
     * non-null, so this is only called while the fragment is attached.
     */
    public void  registerUnlockOrLockVideos() {
        if(notificationUnlockVideos == null) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }
        // Check event
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brideno.core.UNLOCKVIDEOS"); // Action
        getContext().registerReceiver(notificationUnlockVideos, filter);
    }

    /**
     * Skips when no receiver was ever created, as on the restart path in onCreateView.
     */
    public void unregisterUnlockOrLockVideos(){
        if(notificationUnlockVideos != null)
            getContext().unregisterReceiver(notificationUnlockVideos);
    }

    /**
     * Unregisters once per view lifetime, matching the registration made in each onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterUnlockOrLockVideos();
    }

    /**
     * Whether this main tab is locked until sign in and the user is not logged in.
     */
    @Override
    public boolean isShowLoginScreen() {
        // Each property check guards against null, so a tab without properties or without the
        // LockedUntilSignIn key is never treated as locked.
        return !SignInState.loggedIn() && tab!= null
                && tab.getIsMainTab().equals("1")
                && tab.getProperties()!= null
                && tab.getProperties().get("LockedUntilSignIn")!= null
                && tab.getProperties().get("LockedUntilSignIn").equals("1");
    }

    /**
     * Once the activity exists, a locked main tab with a signed-out user is replaced by the
     * navigator's login screen.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isShowLoginScreen()) {
            TabLayoutNavigator.showLoginScreen(CollectionOrVideoTab.this);
        }
    }
}
