/*
 * Builds the detail screen for one video: a thumbnail with a play or purchase action, the title,
 * the running time, a description, and a tab strip whose tabs (Chapters, About, Resources, Up
 * Next, Comments) choose what a single RecyclerView shows. onCreateView looks up the video by
 * videoId in the shared LVATabUtilities maps, derives colors and the up-next list, then hands off
 * to setUpDetailScreen to build the views. setUpdateTabLayout and updateAboutAndChaptersButton
 * keep the tab strip and the list in step through the chaptersOrDescriptionBeingDisplayed label.
 * Downloads are VideoDownloadTask entries in the shared videoDownloadTasks map keyed by videoId,
 * and this fragment is their callback for progress and cancel. setVideoId must be called before
 * the view is created.
 */
package com.brideno.core.details_video;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.audio.MiniAudioController;
import com.brideno.audio.Mp3Downloader;
import com.brideno.audio.RefactorResourceAdapter;
import com.brideno.core.Chapter;
import com.brideno.core.Comment;
import com.brideno.core.Comments;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationVHX;
import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.adapter.KajabiCommentsAdapter;
import com.brideno.core.adapter.SimpleDividerItemDecoration;
import com.brideno.core.api.KajabiRespository;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.core.details_video.views.ExpandableTextView;
import com.brideno.fullScreenWebview.FullScreenWebViewHandler;
import com.brideno.fullScreenWebview.VideoEnabledWebViewExtendNestedScrollView;
import com.brideno.helper.Config;
import com.brideno.helper.EditContentHtmlSpannableString;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.masterproject.PngViewerActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.watchlistAndFavorites.WatchlistAndFavoritesHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements DownloadCallback so a running VideoDownloadTask can report start, progress and
 * completion to this screen. The link is set when a download starts or in onActivityCreated, and
 * cleared in onDestroyView.
 */
public class VideoDetailScreen2 extends LVAFragment implements DownloadCallback {
    private RecyclerView recyclerView;
    private KajabiCommentsAdapter kajabiCommentsAdapter;
    private UpNextAdapter2 upNextAdapter;
    private ChaptersArrayAdapter2 chapterAdapter;
    /**
     * Root of the inflated detail layout. Every later view lookup goes through it, except in
     * changeRoundButtonToCancelButton, which searches the activity.
     */
    private ViewGroup fullScreenPreview;
    private EditText txtComment;
    private CommentsAdapter commentsAdapter;
    /**
     * Two dividers for the same list. horizontalDecoration uses the recyclerview_divider drawable
     * and is attached first; updateAboutAndChaptersButton replaces it with verticalDecoration once
     * a tab's content is routed.
     */
    private DividerItemDecoration horizontalDecoration;
    private SimpleDividerItemDecoration verticalDecoration;
    private VideoEnabledWebViewExtendNestedScrollView webViewAbout;

    /**
     * Label of the tab whose content is showing. updateAboutAndChaptersButton compares it with the
     * "Chapters" literal and the Utilities labels to pick an adapter; the empty value matches none
     * of them.
     */
    private String chaptersOrDescriptionBeingDisplayed = "";
    private ArrayList<Chapter> chapters;
    /**
     * Highlight color with its alpha forced to 0xbb, set in onCreateView. It colors the selected
     * tab text, the tab indicator and the hidden round cancel button.
     */
    private int colorHex;
    /**
     * Set in onCreateView from ColorScheme: "Dark" gives a near-black background with white text;
     * any other value gives white with black text.
     */
    private int descriptionBackgroundHEX;
    private int descriptionFontHEX;
    private RelativeLayout thumbnailLayout;
    private String itemDetailsView;
    private RefactorResourceAdapter resourceAdapter;

    private Video video;
    private ImageView ivDownload;
    private Tab tab;
    private String videoId;
    /**
     * -1 until onCreateView derives it from the tab's 1-based position string; passed to
     * purchaseVideo.
     */
    private int tabPosition = -1;
    /**
     * True until the first onResume; chooses the longer delay before the up-next list is filled.
     */
    private boolean isFirst = true;
    /**
     * -1 means the main file is being downloaded; any other value indexes
     * getResourcesWithoutZipType for a resource PDF. Cancel and completion branch on it.
     */
    private int positionPDF = -1;
    /**
     * When true, the screen is locked to sensor portrait after its enter animation, and full
     * sensor rotation is restored in onDestroy.
     */
    private boolean isFullScreen = true;
    /**
     * null means onCreateView rebuilds the list from the tab. A list already held, such as the
     * shortened one an up-next click leaves behind, is reused as is.
     */
    private List<Video> upNextVideosArray = null;

    private ImageView ivExpand;
    private ExpandableTextView tvExpandDescription;

    private List<String> listTabTitle;

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Falls back to loading nextAnim itself when the superclass returns no animation, so an
        // entering transition always has a listener to hook.
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        if (null == animation && 0 != nextAnim) {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        // Only entering animations change orientation. Locking at the end of the animation keeps
        // the rotation from happening mid-transition.
        if (null != animation && enter) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isFullScreen) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        return animation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the portrait lock from onCreateAnimation, but only if this fragment had a video;
        // instances that relaunched the activity in onCreateView skip it.
        if (isFullScreen && videoId != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A download for this video may still be running from an earlier instance of the screen.
        // Reattaching the callback and calling startDownload brings back the progress bar and the
        // cancel button for it.
        VideoDownloadTask downloadTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        if (downloadTask != null) {
            downloadTask.setDownloadCallback(this);
            startDownload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("BRIDENO", "VideoDetailScreen2 onCreateView");
        // videoId lives only in a field set through setVideoId, not in saved state. Without it
        // nothing can be shown, so the main activity is relaunched with its own intent and the
        // Volley cache is cleared. An unused layout is returned because a view is still required.
        if (videoId == null) {
            ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);
            Intent intent = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(intent);
            return contentView;
        }

        String colorScheme = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        // Precondition: videoId must map to an entry in vidAppVideos; every following step
        // dereferences video.
        video = LVATabUtilities.vidAppVideos.get(videoId);
        // Keeps the RGB of HighlightHEX and sets alpha to 0xbb. Example: "FF0000" parses to
        // 0xFFFF0000, masks to 0x00FF0000, and ORs to 0xBBFF0000.
        colorHex = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff | 0xbb000000;

        tab = LVATabUtilities.vidAppTabs.get(video.getTabId());
        // Up next is every video that comes after the current one in the tab's item order,
        // skipping items that repeat the current id and items with no Video. Example: items
        // A,B,C,D with videoId B give [C,D].
        if (tab != null && upNextVideosArray == null) {
            upNextVideosArray = new ArrayList<>();
            ArrayList<TabItem> itemList = tab.getItemList();
            if (itemList != null && itemList.size() > 0) {
                boolean isGetUpNextVideo = false;
                for (TabItem tabItem : itemList) {
                    if (isGetUpNextVideo && !videoId.equals(tabItem.getChildId())) {
                        Video video = tabItem.getVideo();
                        if (video != null) {
                            upNextVideosArray.add(video);
                        }
                    }
                    if (videoId.equals(tabItem.getChildId())) {
                        isGetUpNextVideo = true;
                    }
                }
            }
        }

        if (upNextVideosArray == null) {
            upNextVideosArray = new ArrayList<>();
        }

        chapters = video.getChapterList();

        // The tab position string is 1-based, so "3" becomes index 2. It is parsed only once, so a
        // value set through setTabPosition survives a rebuild. A non-numeric string makes parseInt
        // throw.
        if (tab != null && tabPosition == -1) {
            String tabPositionStr = tab.getPosition();
            tabPosition = Integer.parseInt(tabPositionStr) - 1;
        }
        // Purchased products start on Chapters; setUpdateTabLayout later replaces this label with
        // whichever tab ends up first.
        if (video.getProduct() != null && video.getProduct().getPurchased()) {
            chaptersOrDescriptionBeingDisplayed = "Chapters";
        }
        descriptionBackgroundHEX = (colorScheme.equals("Dark") ? Color.parseColor("#101010") : Color.WHITE);
        descriptionFontHEX = (colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK);

        return setUpDetailScreen(inflater, container);
    }

    /**
     * Builds the whole screen from the state onCreateView prepared: the comment box, the header,
     * the tab titles and their adapters, the play and download behavior, and the helper icons, and
     * returns the root view. Tab titles are collected into listTabTitle before setUpdateTabLayout
     * turns them into tabs. Asynchronous Pivotshare and Kajabi replies rebuild the tabs later.
     */
    public ViewGroup setUpDetailScreen(final LayoutInflater inflater, final ViewGroup container){
        final int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        final int screenWidth = screenSize[0];
        final int screenHeight = screenSize[1];
        final int longestSide = Math.max(screenHeight, screenWidth);
        int shortestSide = Math.min(screenHeight, screenWidth);
        itemDetailsView = LVATabUtilities.appProperties.get("ItemDetailsView");

        if (itemDetailsView == null) {
            itemDetailsView = "PlainText";
        }

        fullScreenPreview = (ViewGroup) inflater.inflate(R.layout.layout_detail_screen, container, false);

        //Edit Text Comment
        txtComment = fullScreenPreview.findViewById(R.id.txtComment);
        txtComment.setTextColor(descriptionFontHEX);
        txtComment.setImeActionLabel("Send", EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action doubles as Send. Returning true consumes the action in every
        // branch; other actions return false so the default handling still runs.
        txtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!LVATabUtilities.isConnected()) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity,R.style.FullScreenDialogStyle)
                                .setTitle("Error")
                                .setMessage("No internet connection.Please try again !")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        return true;
                    }
                    // Whitespace-only input is not posted: the field is cleared and the keyboard
                    // closed.
                    if (TextUtils.isEmpty(txtComment.getText().toString().trim())) {
                        txtComment.setText("");
                        LVATabUtilities.hideKeyboard();
                        return true;
                    }
                    IntegrationVHX.postComment(videoId, txtComment.getText().toString().trim(), new IntegrationVHX.ListenerResponse<Comment>() {
                        @Override
                        public void success(Comment comment) {
                            LVATabUtilities.hideKeyboard();
                            txtComment.setText("");
                            // The posted comment is inserted at the top, and the list scrolls to
                            // position 0 so it is visible.
                            commentsAdapter.addItemAtFirst(comment);
                            recyclerView.scrollToPosition(0);
                        }

                        @Override
                        public void fail() {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity,R.style.FullScreenDialogStyle)
                                .setTitle("Error")
                                .setMessage("Something went wrong. Please try again later.")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        TextView runningTime = fullScreenPreview.findViewById(R.id.labelRunningTime);
        runningTime.setTypeface(LVATabUtilities.latoRegular);
        runningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // A time of exactly "00:00" hides the label instead of showing a zero.
        if (!video.getVideoEntryTimeText().equals("00:00")) {
            runningTime.setText(video.getVideoEntryTimeText());
        }else{
            runningTime.setVisibility(View.GONE);
        }
        final ImageView thumbnail = fullScreenPreview.findViewById(R.id.thumbnail);
        final RelativeLayout previewLayout = fullScreenPreview.findViewById(R.id.previewRL);
        previewLayout.setBackgroundColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        ImageView ivClose = fullScreenPreview.findViewById(R.id.ivClose);
        ivClose.setColorFilter(Color.WHITE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        ivDownload = fullScreenPreview.findViewById(R.id.ivDownload);
        // Three independent rules can hide the download icon: a Pivotshare data source, a
        // Pivotshare preview URL, or DownloadsAvailable set to "" or "0". If the
        // DownloadsAvailable key is missing, the icon stays.
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            ivDownload.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(video.getPivotsharePreviewVideoUrl())) {
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Watching the Pivotshare preview requires an external customer ID; without
                    // one, the sign-up flow is forced.
                    if (!TextUtils.isEmpty(Utilities.getExternalCustomerID())) {
                        Utilities.playVideo(video, "0");
                    } else {
                        Utilities.forceUseSignUpBeforeWatchVideo();
                    }
                }
            });
            ivDownload.setVisibility(View.GONE);
        }

        if (LVATabUtilities.appProperties.get("DownloadsAvailable") != null
                && (LVATabUtilities.appProperties.get("DownloadsAvailable").equals("") || LVATabUtilities.appProperties.get("DownloadsAvailable").equals("0"))) {
            ivDownload.setVisibility(View.GONE);
        }


        String colorScheme = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium"))
                .centerCrop()
                .into(thumbnail);

        LinearLayout mainLinearLayout = (LinearLayout) fullScreenPreview.findViewById(R.id.mainLinearLayout);
        mainLinearLayout.setBackgroundColor(descriptionBackgroundHEX);
        fullScreenPreview.findViewById(R.id.collapsing_toolbar_layout).setBackgroundColor(descriptionBackgroundHEX);

        TextView title = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        title.setTextColor(descriptionFontHEX);
        //trim space of title video on (detail)
        title.setText(video.getTitle().trim());
        title.setTypeface(LVATabUtilities.latoRegular);


        // Example on a 1920-pixel longest side: 4% gives 76, and *= 1.5 truncates back to int at
        // 114. With density 3, the cap is 120, so 114 stays, and the play button is (int)(114 *
        // 1.5) = 171 pixels.
        int buttonWidth = (int) (longestSide * 0.04);
        buttonWidth *= 1.5;
        buttonWidth = Math.min(buttonWidth, (int) (40 * LVATabUtilities.getScreenDensity())); // Make sure the button doesn't get too large.
        // Create the play button image.
        ImageButton playButton = LVATabUtilities.createRoundButton("play2", (int) (buttonWidth * 1.5), Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff | 0xbb000000, Color.WHITE);
        Log.e("BRIDENO", "CustomPlayButtonColor - " + LVATabUtilities.getAppProperty("CustomPlayButtonColor"));
        // An empty CustomPlayButtonColor tints the play icon white.
        playButton.setColorFilter((TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomPlayButtonColor")) ? Color.WHITE : Color.parseColor("#" + LVATabUtilities.getAppProperty("CustomPlayButtonColor"))));

        TextView runningTimeLabel = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);

        // PDFs, MP3s and posts get a book icon and no running-time text. Other items show "Running
        // Time: N minutes", singular only when the value is exactly "1".
        if (video.getOriginalFilename().toLowerCase().endsWith(".pdf") || video.getOriginalFilename().endsWith(".mp3")
                || video.getType().equals("post")) {
            playButton.setImageResource(R.drawable.ic_book_outlines);
        } else {
            runningTimeLabel.setText("Running Time: " + video.getRunningTime() + (video.getRunningTime().equals("1") ? " minute" : " minutes"));
        }

        runningTimeLabel.setTextColor(Color.rgb(153, 153, 153));
        runningTimeLabel.setTypeface(LVATabUtilities.latoRegular);
        runningTimeLabel.setPadding(0, 0, 0, LVATabUtilities.dpToPx(7));

        final TabLayout tabLayout = (TabLayout) fullScreenPreview.findViewById(R.id.tabLayout);

        // First color for unselected tab text, second for selected; the indicator uses the
        // highlight color too.
        tabLayout.setTabTextColors(descriptionFontHEX, colorHex);
        tabLayout.setSelectedTabIndicatorColor(colorHex);
        tabLayout.setBackgroundColor(Color.parseColor(colorScheme.equals("Dark") ? "#1A1A1A" : "#F5F5F5"));

        recyclerView = fullScreenPreview.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        horizontalDecoration = new DividerItemDecoration(LVATabUtilities.context, DividerItemDecoration.VERTICAL);
        verticalDecoration = new SimpleDividerItemDecoration(LVATabUtilities.context);
        Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.recyclerview_divider);
        horizontalDecoration.setDrawable(horizontalDivider);
        recyclerView.addItemDecoration(horizontalDecoration);

        // Order of this list is the order of the tabs. Titles are added as About, Resources, Up
        // Next, Comments, and setUpdateChapters inserts Chapters at index 0. A Kajabi Comments
        // title arrives later, from its response.
        listTabTitle = new ArrayList<>();

        webViewAbout = fullScreenPreview.findViewById(R.id.web_about_tab);

        // Only HTMLText mode renders the description in the web view and offers a Resources tab.
        // An empty description hides the web view and adds no About title.
        if (itemDetailsView.equals("HTMLText")) {
            LVADetailsViewWebClient client = new LVADetailsViewWebClient();
            client.setActivity(LVATabUtilities.mainActivity);
            String videodescription = video.getDescription();
            ViewGroup videoLayout = (ViewGroup) fullScreenPreview.findViewById(R.id.videoLayout);
            if(videodescription.equals("")) {
                webViewAbout.setVisibility(View.GONE);
            } else {
                SpannableString spannableString = EditContentHtmlSpannableString.finalHtml(videodescription);
                Linkify.addLinks(spannableString, Linkify.ALL);
                listTabTitle.add(Utilities.getVideoDetailsScreenAboutLabel());

                new FullScreenWebViewHandler(getActivity(), webViewAbout, videoLayout, mainLinearLayout, spannableString.toString());
            }

            final List<Resource> resources = video.getResourcesWithoutZipType();

            // Resources get a tab only when at least one non-zip resource exists; otherwise
            // resourceAdapter stays null.
            if (resources.size() > 0) {
                listTabTitle.add(Utilities.getVideoDetailsScreenResourcesLabel());
                RefactorResourceAdapter.OnItemClickListener onItemClickListener = new RefactorResourceAdapter.OnItemClickListener() {
                    @Override
                    public void onPurchaseVideo() {
                        purchaseButtonClicked();
                    }

                    @Override
                    public void onClickPDFListener(int position) {
                        // The resource is looked up again by position. This relies on
                        // getResourcesWithoutZipType returning the same order the adapter was
                        // given. The resource ID doubles as the file name in the app's files
                        // directory.
                        Resource resource = video.getResourcesWithoutZipType().get(position);
                        String filename = resource.getResourceId();
                        if (filename != null) {
                            if (isFileExists(filename)) {
                                PDFViewerActivity.openPDFViewerWithIntentExistFile(getActivity(), getDownloadedFile(filename).getPath());
                            } else {
                                downloadPDF(position);
                            }
                        }
                    }

                    @Override
                    public void onClickPNGListener(int position) {
                        // Opens the image viewer with the video ID, the resource's full URL and
                        // the medium thumbnail as extras.
                        Intent intent = new Intent(LVATabUtilities.mainActivity, PngViewerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id_video", videoId);
                        Resource resource = video.getResourcesWithoutZipType().get(position);
                        bundle.putString("url_main_image", resource.getFullUrl());
                        bundle.putString("url_title_image", video.getThumbnailURI("medium"));
                        intent.putExtras(bundle);
                        LVATabUtilities.mainActivity.startActivity(intent);
                    }
                };

                resourceAdapter = new RefactorResourceAdapter(LVATabUtilities.mainActivity.getLayoutInflater(), descriptionFontHEX, onItemClickListener, video);
                resourceAdapter.setDataSource(resources);
            }

            // The list starts hidden in HTML mode; setUpdateChapters or a later tab selection
            // shows it again.
            recyclerView.setVisibility(View.GONE);
        }
        // Runs after the HTML titles are in place, so Chapters is inserted ahead of them at index
        // 0.
        setUpdateChapters(screenHeight);

        // Pivotshare fills chapters only after getMedia returns. The video is read again from
        // vidAppVideos, since that entry is what getMedia updates. Chapters and tabs are rebuilt
        // only when chapters arrived, and only while this screen is still added: the user may have
        // left it before the answer came.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            IntegrationPivotshare.getMedia(videoId, new IntegrationPivotshare.ListenerResponse() {
                @Override
                public void success(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    video = LVATabUtilities.vidAppVideos.get(videoId);

                    chapters = video.getChapterList();

                    if (chapters != null && chapters.size() > 0) {
                        setUpdateChapters(screenHeight);
                        setUpdateTabLayout(tabLayout);
                    }
                }

                @Override
                public void fail(String message) {

                }
            });

        }

        if (upNextVideosArray != null && upNextVideosArray.size() > 0) {
            // A click turns this same fragment into the clicked video: videoId moves on, and the
            // list is cut to the items after it. Example: [C,D,E], click index 0 → videoId C, list
            // [D,E]. Click index 2 → null, so onCreateView rebuilds up next from the tab for E.
            upNextAdapter = new UpNextAdapter2(LVATabUtilities.mainActivity.getLayoutInflater(), descriptionFontHEX, new UpNextAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(Video video, int position) {
                    videoId = upNextVideosArray.get(position).getVideoId();
                    if (upNextVideosArray.size() - 1 > position) {
                        upNextVideosArray = upNextVideosArray.subList(position + 1, upNextVideosArray.size());
                    } else {
                        upNextVideosArray = null;
                    }

                    resetFragment();

                }
            });

            // When no earlier tab exists, Up Next is the first content, so it is shown and routed
            // directly.
            if (listTabTitle.size() == 0) {
                chaptersOrDescriptionBeingDisplayed = Utilities.getVideoDetailsScreenUpNextLabel();
                recyclerView.setVisibility(View.VISIBLE);
                webViewAbout.setVisibility(View.GONE);
                recyclerView.setAdapter(upNextAdapter);
            }

            listTabTitle.add(Utilities.getVideoDetailsScreenUpNextLabel());

            // Data reaches the adapter after a delay: 600 ms before the first onResume, 100 ms
            // afterwards. The list is checked again when the runnable fires, since an up-next
            // click may have replaced it by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (upNextVideosArray != null && upNextVideosArray.size() > 0) {
                        upNextAdapter.setDataSource(upNextVideosArray);
                    }
                }
            }, (isFirst ? 600 : 100));
        }

        // VHX shows comments already cached on the video right away. It then fetches fresh ones
        // and stores them back on video.comments, so the next visit starts with them.
        if (LVATabUtilities.getDataSource().equals("VHX")) {
            recyclerView.setAdapter(upNextAdapter);

            commentsAdapter = new CommentsAdapter(LVATabUtilities.mainActivity.getLayoutInflater(), LVATabUtilities.context, descriptionFontHEX);
            if (listTabTitle.size() == 0) {
                chaptersOrDescriptionBeingDisplayed = Utilities.getVideoDetailsScreenCommentsLabel();
                recyclerView.setAdapter(commentsAdapter);
            }
            listTabTitle.add(Utilities.getVideoDetailsScreenCommentsLabel());

            if (video.comments != null && video.comments.comments != null) {
                commentsAdapter.setDataSource(video.comments.comments);
            }


            IntegrationVHX.getCommentVideo(video.getVideoId(), null, new IntegrationVHX.ListenerResponse<Comments>() {
                @Override
                public void success(Comments result) {
                    video.comments = result;
                    if (video.comments != null && video.comments.comments != null) {
                        commentsAdapter.setDataSource(video.comments.comments);
                    }
                }

                @Override
                public void fail() {

                }
            });


        }

        // Kajabi has no posting, so the comment box is hidden. The comments call is cancelled in
        // onDestroyView.
        if (LVATabUtilities.getDataSource().equals("Kajabi")) {
            txtComment.setVisibility(View.GONE);
            recyclerView.setAdapter(upNextAdapter);

            Log.d("VIDAPP", "setUpDetailScreen: " + videoId);
            KajabiRespository.getCommentsApi(videoId, new Response.Listener<CommentsRepository>() {
                @Override
                public void onResponse(CommentsRepository response) {
                    Log.d("VIDAPP", "onResponse: " + String.valueOf(response.comments));
                    // An empty or missing reply adds nothing. The contains check stops a second
                    // Comments title, and the tabs are rebuilt so the new title appears.
                    if (response.comments != null && response.comments.size() > 0) {
                        kajabiCommentsAdapter = new KajabiCommentsAdapter(response.comments);
                        if (listTabTitle.size() == 0) {
                            chaptersOrDescriptionBeingDisplayed = Utilities.getVideoDetailsScreenCommentsLabel();
                            recyclerView.setAdapter(kajabiCommentsAdapter);
                        }

                        if (!listTabTitle.contains(Utilities.getVideoDetailsScreenCommentsLabel())) {
                            listTabTitle.add(Utilities.getVideoDetailsScreenCommentsLabel());
                        }

                        setUpdateTabLayout(tabLayout);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VIDAPP", "onResponse: " + error.toString());
                }
            });
        }
        // Builds the tabs from the titles gathered so far. This call also runs setupPlainText,
        // which assigns tvExpandDescription and ivExpand used near the end of this method.
        setUpdateTabLayout(tabLayout);

        final RelativeLayout titleRunningTimeAndButtonsRL = (RelativeLayout) fullScreenPreview.findViewById(R.id.titleRunningTimeAndButtonsRL);
        final ProgressBar progressBar = (ProgressBar) fullScreenPreview.findViewById(R.id.fullScreenPreviewProgressBar);
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).width = screenWidth - (5 * buttonWidth);
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).setMargins(0, 0, LVATabUtilities.dpToPx(10), 0);
        int changeRoundButtonSize = buttonWidth;


        final TextView fullScreenPreviewPrice = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewPrice);

        Log.d("VIDAPP", "VideoDetailScreen - Preview video is available.");
        ImageButton cancelButton = LVATabUtilities.createRoundButton("close", changeRoundButtonSize, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff | 0xbb000000, Color.WHITE);


        View.OnClickListener playButtonOnClickListener;
        View.OnClickListener downloadButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        // Only a VHX login enables the comment box and gives it a hint.
        if (LVATabUtilities.isVHXUserLoggedIn()) {
            txtComment.setHint("Write a comment...");
            txtComment.setEnabled(true);
        }
        // Purchased or free items that are not posts get play and download. A download state of
        // VIDEO_DOWNLOADED means the file is on the device, so the download button turns into delete.
        if ((video.isPurchased() || video.getProductId().equals("0") || video.getProductId().equals("Free")) && !video.getType().equals("post")) {
            fullScreenPreviewPrice.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
            Log.e("BRIDENO", "isDownloaded - " + video.isDownloaded());

            Log.e("BRIDENO", "VIDEO_DOWNLOADED - 2");
            if (video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
                ivDownload.setImageResource(R.drawable.ic_delete_download);
                downloadButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("BRIDENO", "Delete video!");
                        // The dialog's noun follows the file extension, so "lesson.PDF" asks about
                        // a "PDF". The "Yes" choice sits on the negative button; it deletes the
                        // file and rebuilds the screen.
                        String strMessage = "video";
                        if (video.getOriginalFilename().toLowerCase().endsWith(".pdf")){
                            strMessage = "PDF";
                        } else if (video.getOriginalFilename().toLowerCase().endsWith(".mp3")){
                            strMessage = "audio file";
                        }
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                            .setTitle(String.format("Are you sure you would like to delete this %s?", strMessage))
                            .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    video.deleteVideo(LVATabUtilities.context);
                                    resetFragment();
                                }
                            }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    }
                };

                playButtonOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("BRIDENO", "playButton Main Video Clicked!");
                        Utilities.playVideo(video, "0");
                    }
                };
            } else {
                // Set function for the download button;
                downloadButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a connection only an alert appears. -1 marks the download as the
                        // main file rather than a resource PDF.
                        if (!LVATabUtilities.isConnected()) {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                                    .setTitle("Please check your internet connection.")
                                    .setMessage("An internet connection is required to purchase videos.")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                            return;
                        }
                        Log.e("BRIDENO", "Download video 5!");
                        downloadVideo(-1);
                    }
                };

                playButtonOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("BRIDENO", "playButton Main Video Clicked!");

                        // An undownloaded PDF opens in the viewer, which fetches it itself; other
                        // files stream through playVideo.
                        if (video.getOriginalFilename().toLowerCase().endsWith(".pdf")) {

                            PDFViewerActivity.openPDFViewerWithIntentAutoDownload(LVATabUtilities.mainActivity, video.getVideoId()
                                    , Config.getUrlPDF(video.getOriginalFilename()));
                        } else {
                            Utilities.playVideo(video, "0");
                        }
                    }
                };
            }
        } else {
            // Reached for items that are neither purchased nor free, and for every post. Without a
            // preview, posts hide all actions and get a no-op listener, while other items send
            // both buttons to the purchase flow.
            if ((!video.hasPreviewVideo()) && video.getPivotsharePreviewVideoUrl().isEmpty()) {
                if (video.getType().equals("post")) {
                    previewLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    fullScreenPreviewPrice.setVisibility(View.GONE);
                    ivDownload.setVisibility(View.GONE);


                    playButtonOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };

                } else {
                    // Set function for the download button;
                    downloadButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaseButtonClicked();
                        }
                    };
                    playButtonOnClickListener = downloadButtonListener;

                }
            } else {
                // With a preview, the preview tile plays the preview video, the play button is
                // hidden, and a tap on the thumbnail starts the purchase.
                previewLayout.setVisibility(View.VISIBLE);
                previewLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Video previewVideo = video.getPreviewVideo();
                        Log.e("VIDAPP", "Preview VideoId is " + previewVideo.getVideoId());
                        Utilities.playVideo(previewVideo, "0");
                    }
                });

                playButton.setVisibility(View.GONE);
                fullScreenPreviewPrice.setVisibility(View.GONE);
                playButtonOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseButtonClicked();
                    }
                };

            }
        }
        // On Pivotshare, a purchased video still needs a signed-in user, so play is redirected to
        // sign-up. The download listener is left as chosen above.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") && !Utilities.userIsSignedIn() && (video.isPurchased())) {
            playButtonOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.forceUseSignUpBeforeWatchVideo();
                }
            };
        }

        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        // Thumbnail and play button share one listener, so a tap anywhere on the artwork behaves
        // like the button.
        thumbnailLayout = fullScreenPreview.findViewById(R.id.thumbnailLayout);
        thumbnailLayout.addView(playButton);
        thumbnailLayout.setOnClickListener(playButtonOnClickListener);
        ivDownload.setOnClickListener(downloadButtonListener);
        playButton.setOnClickListener(playButtonOnClickListener);

        fullScreenPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fullScreenPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Created hidden and tagged "RoundButton". changeRoundButtonToCancelButton finds it by
        // that tag and turns it into the download cancel button, placed to the right of the
        // progress bar.
        ImageButton changeRoundButton = LVATabUtilities.createRoundButton("delete", changeRoundButtonSize, colorHex, Color.WHITE);
        changeRoundButton.setTag("RoundButton");
        ((RelativeLayout.LayoutParams) changeRoundButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) changeRoundButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) changeRoundButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) changeRoundButton.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.fullScreenPreviewProgressBar);
        titleRunningTimeAndButtonsRL.addView(changeRoundButton);
        changeRoundButton.setVisibility(View.GONE);

        // Routes the list to the label the tab setup settled on and swaps in the vertical divider.
        updateAboutAndChaptersButton();


        ImageView ivWatchList = (ImageView) fullScreenPreview.findViewById(R.id.ivWatchList);
        ImageView ivFavourites = (ImageView) fullScreenPreview.findViewById(R.id.ivFavourites);
        // These handlers take the video ID and the icon views and manage the watchlist, favorite,
        // schedule and complete state themselves.
        WatchlistAndFavoritesHandler.getInstance(videoId, ivWatchList, ivFavourites);

        ImageView ivAddToSchedule = (ImageView) fullScreenPreview.findViewById(R.id.ivAddToSchedule);
        ImageView ivMarkAsComplete = (ImageView) fullScreenPreview.findViewById(R.id.ivMarkAsComplete);
        ScheduleAndTrackHandler.getInstance(videoId, ivAddToSchedule, ivMarkAsComplete);

        // With no tabs, a PlainText description starts expanded, since nothing else fills the area
        // below. Other detail views have no such description.
        if (tabLayout.getVisibility() == View.GONE && itemDetailsView.equals("PlainText")) {
            tvExpandDescription.expand();
            ivExpand.setImageResource(R.drawable.ic_expand_less);
        }

        return fullScreenPreview;
    }

    @Override
    public void onStart() {
        // If any of this video's audio resources is playing, the mini player is hidden here;
        // onDestroyView shows it again.
        super.onStart();

        boolean resourcePlaying = false;
        for (Resource resource : video.getResourcesWithoutZipType()) {
            if (AudioPlayerImpl.getInstance().isPlaying(resource.getResourceId())) {
                resourcePlaying = true;
            }
        }

        if (resourcePlaying) {
            MiniAudioController.getInstance().hideMiniMp3Controller(getActivity());
        }
    }

    /**
     * PlainText mode has two description slots. With tabs present, the first slot is used; with
     * none, the second. The unused pair is hidden, and other modes hide all four views. The chosen
     * pair is stored in tvExpandDescription and ivExpand for setupExpandDescription.
     */
    private void setupPlainText(TabLayout tabLayout) {
        ExpandableTextView tvExpandDescription1 = fullScreenPreview.findViewById(R.id.tvExpandDescription);
        ImageView ivExpand1 = fullScreenPreview.findViewById(R.id.ivExpand);
        ExpandableTextView tvExpandDescription2 = fullScreenPreview.findViewById(R.id.tvExpandDescription2);
        ImageView ivExpand2 = fullScreenPreview.findViewById(R.id.ivExpand2);

        if (itemDetailsView.equals("PlainText")) {
            if (listTabTitle.size() == 0) {
                tvExpandDescription = tvExpandDescription2;
                ivExpand = ivExpand2;
                ivExpand1.setVisibility(View.GONE);
                tvExpandDescription1.setVisibility(View.GONE);
            } else {
                tvExpandDescription = tvExpandDescription1;
                ivExpand = ivExpand1;
                tvExpandDescription2.setVisibility(View.GONE);
                ivExpand2.setVisibility(View.GONE);
            }
            setupExpandDescription(tabLayout);
        } else {
            tvExpandDescription1.setVisibility(View.GONE);
            ivExpand1.setVisibility(View.GONE);
            tvExpandDescription2.setVisibility(View.GONE);
            ivExpand2.setVisibility(View.GONE);
        }
    }

    private void setupExpandDescription(final TabLayout tabLayout) {
        ivExpand.setVisibility(View.VISIBLE);
        tvExpandDescription.setVisibility(View.VISIBLE);
        tvExpandDescription.setTextColor(descriptionFontHEX);
        ivExpand.setColorFilter(descriptionFontHEX);
        tvExpandDescription.setToggleButton(ivExpand);
        // The arrow toggles the text and flips its own icon between expand-more and expand-less.
        ivExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvExpandDescription.isExpanded()) {
                    tvExpandDescription.collapse();
                    ivExpand.setImageResource(R.drawable.ic_expand_more);
                } else {
                    tvExpandDescription.expand();
                    ivExpand.setImageResource(R.drawable.ic_expand_less);
                }
            }
        });

        String desc = video.getDescription();
        // An empty description or the literal text "null" falls back to the subtitle. A null or
        // empty subtitle becomes "", so trim never sees null.
        if (TextUtils.isEmpty(video.getDescription()) || video.getDescription().equals("null")) {
            desc = video.getSubtitle();
        }

        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        tvExpandDescription.setTypeface(LVATabUtilities.latoRegular);
        tvExpandDescription.setCharSequence(desc.trim());
        Log.d("BRIDENO", "Showing description - " + desc);
        tvExpandDescription.setVisibility(View.VISIBLE);
        ivExpand.setVisibility(View.VISIBLE);

        // The plain description replaces the web view, so the web view is hidden.
        if (webViewAbout != null) {
            webViewAbout.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the tab strip from listTabTitle, which makes it safe to call again after late
     * titles arrive. No titles hide the strip. Each tab's tag holds its title, and the selection
     * listener dispatches on that tag. The first tab is highlighted and becomes the displayed
     * label.
     */
    private void setUpdateTabLayout(TabLayout tabLayout) {
        tabLayout.removeAllTabs();

        if (listTabTitle.size() == 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < listTabTitle.size(); i++) {
                ViewGroup tabItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, tabLayout, false);
                ImageView icon = (ImageView) tabItem.findViewById(R.id.tabIcon);
                icon.setVisibility(View.GONE);

                TextView tabText = (TextView) tabItem.findViewById(R.id.tabLabel);
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tabText.setPadding(tabText.getPaddingLeft(), LVATabUtilities.dpToPx(10), tabText.getPaddingRight(), LVATabUtilities.dpToPx(10));
                tabText.setText(listTabTitle.get(i).toUpperCase());
                tabText.setTypeface(LVATabUtilities.latoRegular);

                if (i == 0) {
                    tabText.setTextColor(colorHex);
                } else {
                    tabText.setTextColor(descriptionFontHEX);
                }

                // A divider line follows every tab except the last, so three tabs get two lines.
                if (i < listTabTitle.size() - 1) {
                    View lineTab = tabItem.findViewById(R.id.lineTab);
                    lineTab.getLayoutParams().width = LVATabUtilities.dpToPx(2);
                    lineTab.setBackgroundColor(Color.parseColor("#878787"));
                    lineTab.setVisibility(View.VISIBLE);
                }


                TabLayout.Tab newTab = tabLayout.newTab();
                newTab.setTag(listTabTitle.get(i));
                newTab.setCustomView(tabItem);
                tabLayout.addTab(newTab);

                if (i == 0) {
                    chaptersOrDescriptionBeingDisplayed = newTab.getTag().toString();
                    updateAboutAndChaptersButton();
                    Log.d("set up original", "setUpDetailScreen: " + chaptersOrDescriptionBeingDisplayed);
                }
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // About shows the web view and hides the list and comment box. Any other tab
                    // shows the list and lets updateAboutAndChaptersButton pick the adapter and
                    // the comment box's visibility.
                    if (tab.getTag().toString().equals(Utilities.getVideoDetailsScreenAboutLabel())) {
                        webViewAbout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        txtComment.setVisibility(View.GONE);
                    } else {
                        if(webViewAbout != null) {
                            webViewAbout.setVisibility(View.GONE);
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        chaptersOrDescriptionBeingDisplayed = tab.getTag().toString();
                        updateAboutAndChaptersButton();
                    }
                    TextView tabText = tab.getCustomView().findViewById(R.id.tabLabel);
                    tabText.setTextColor(colorHex);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.tabLabel);
                    tabText.setTextColor(descriptionFontHEX);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        // Selects the first tab, if any, once the strip is rebuilt, then refreshes the description
        // slots. The tab count decides which slot setupPlainText uses.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }

        setupPlainText(tabLayout);
    }

    /**
     * Does nothing without chapters. Otherwise Chapters is placed first exactly once, and a new
     * adapter is bound, even on the second call after Pivotshare's getMedia.
     */
    private void setUpdateChapters(int screenHeight) {
        if (chapters != null && chapters.size() > 0) {
            if (!listTabTitle.contains("Chapters")) {
                listTabTitle.add(0, "Chapters");
            }

            recyclerView.setVisibility(View.VISIBLE);

            chapterAdapter = new ChaptersArrayAdapter2(LVATabUtilities.mainActivity.getLayoutInflater(), LVATabUtilities.mainActivity,
                    screenHeight, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")),
                    descriptionFontHEX, false, new ChaptersArrayAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(Chapter chapter, int position) {
                    // A chapter tap plays from that chapter's entry time only when purchased;
                    // otherwise it opens the purchase flow.
                    if (video.isPurchased()) {
                        Log.d("BRIDENO", "videoStatus - " + video.isDownloaded());
                        Utilities.playVideo(video, chapters.get(position).getVideoEntryTime());
                    } else {
                        purchaseButtonClicked();
                    }
                }
            });
            recyclerView.setAdapter(chapterAdapter);
            chapterAdapter.setDataSource(chapters);
        }
    }

    private void resetFragment() {
        // Every change that alters what this screen shows goes through here: up-next navigation,
        // deleting, cancelling and finishing a download. The view is rebuilt from the current
        // fields.
        FullScreenNavigator.refreshFragment(VideoDetailScreen2.this);
    }

    /**
     * This switches the list to whatever chaptersOrDescriptionBeingDisplayed names. The comment
     * box is hidden unless VHX-style comments are showing, the about page unless About is. Any
     * exception, such as an adapter not yet created, is only printed.
     */
    public void updateAboutAndChaptersButton() {
        txtComment.setVisibility(View.GONE);
        webViewAbout.setVisibility(chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenAboutLabel()) ? View.VISIBLE : View.GONE);
        try {
            // Removing before adding keeps exactly one copy of verticalDecoration, however often
            // this runs.
            recyclerView.removeItemDecoration(verticalDecoration);
            recyclerView.addItemDecoration(verticalDecoration);
            recyclerView.removeItemDecoration(horizontalDecoration);

        if (chaptersOrDescriptionBeingDisplayed.equals("Chapters")) {
            recyclerView.setAdapter(chapterAdapter);
            chapterAdapter.notifyDataSetChanged();
        } else if (chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenUpNextLabel())) {
            recyclerView.setAdapter(upNextAdapter);
            upNextAdapter.notifyDataSetChanged();
        } else if (chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenCommentsLabel())) {
            // Kajabi comments show no divider and no comment box; VHX comments show the box so a
            // reply can be typed.
            if (LVATabUtilities.getDataSource().equals("Kajabi")) {
                recyclerView.removeItemDecoration(verticalDecoration);
                recyclerView.setAdapter(kajabiCommentsAdapter);
                kajabiCommentsAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setAdapter(commentsAdapter);
                commentsAdapter.notifyDataSetChanged();
                txtComment.setVisibility(View.VISIBLE);
            }
        } else if (chaptersOrDescriptionBeingDisplayed.equals(Utilities.getVideoDetailsScreenResourcesLabel())) {
            recyclerView.setAdapter(resourceAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later rebuilds of this instance use the 100 ms up-next delay.
        isFirst = false;
    }

    public void purchaseButtonClicked() {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + video.getProductId());
        // If a purchase screen is already loaded, going back returns to it instead of opening
        // another.
        if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();
            return;
        }
        // Outside Pivotshare, an empty product ID blocks purchase with an alert. So does the
        // literal two-quote ID, except on Kajabi. Example: "\"\"" on VHX shows the alert, while on
        // Kajabi it continues to purchaseVideo.
        if (!LVATabUtilities.getDataSource().equals("Pivotshare") && (TextUtils.isEmpty(video.getProductId()) || (video.getProductId().equals("\"\"") && !LVATabUtilities.appBasicInfo.get("DataSource").equals("Kajabi")))) {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                    .setMessage("Sorry, there are no products for this video")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            return;
        }
        String colorScheme = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        // Light scheme passes -1 as the background, which is the int value of opaque white.
        Utilities.purchaseVideo(video.getVideoId(), video, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE, ((colorScheme.equals("Dark")) ? Color.parseColor("#141414") : -1), (colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK), tabPosition);
    }

    /**
     * One task per videoId in the shared map. If an entry already exists, the in-progress dialog
     * appears and no new task is made. The task is registered before it starts so a rebuilt screen
     * can reattach in onActivityCreated.
     */
    public void downloadVideo(int positionPDF) {
        this.positionPDF = positionPDF;
        if (LVATabUtilities.videoDownloadTasks.get(videoId) != null) {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                    .setTitle("Another download is currently in progress!")
                    .setMessage("This download will start once your other downloads are complete.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } else {
            VideoDownloadTask downloadTask = new VideoDownloadTask(video, false, positionPDF);
            downloadTask.setDownloadCallback(this);

            LVATabUtilities.videoDownloadTasks.put(videoId, downloadTask);
            // VHX downloads go through downloadVHXVideo with the source ID, which receives the
            // task itself.
            if (video.getDataSource().equals("VHX")) {
                Log.e("BRIDENO", "Downloading VHX video!");
                LVATabUtilities.downloadVHXVideo(video.getSourceId(), downloadTask);
            } else {
                String urlStr = "";
                // For a PDF original, the viewer does its own download and urlStr stays empty, so
                // the task is not executed and leaves the running downloads at once. Other files
                // get "&download=1" appended and http upgraded to https.
                if (video.getOriginalFilename().endsWith(".pdf"))
                    PDFViewerActivity.openPDFViewerWithIntentAutoDownload(LVATabUtilities.mainActivity, video.getVideoId(), Config.getUrlPDF(video.getOriginalFilename()));
                else
                    urlStr = video.getDownloadFileUrl() + "&download=1";
                urlStr = urlStr.replace("http:", "https:");
                if (!urlStr.equals(""))
                    downloadTask.execute(urlStr);
                else
                    LVATabUtilities.videoDownloadTasks.remove(videoId);
            }
        }
    }

    /**
     * Only resource URLs ending in ".pdf" are converted with getUrlPDF; any other resource reaches
     * the viewer with an empty URL. No task enters the shared map here.
     */
    public void downloadPDF(int positionPDF) {
        String urlStr = "";
        if (video.getResourcesWithoutZipType().get(positionPDF).getUrl().endsWith(".pdf")) {
            urlStr = LVATabUtilities.getUrlPDF(video.getResourcesWithoutZipType().get(positionPDF).getUrl());
            Log.d("DEBUG", "PDF Download : " + urlStr);
        }
        PDFViewerActivity.openPDFViewerWithIntentAutoDownload(getActivity(), videoId, urlStr);
    }


                                            /*Getters and Setters*/

    public Tab getTab() {
        return tab;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Must be set before the view is created; onCreateView relaunches the activity when it is
     * null.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    /**
     * false skips both the portrait lock after entering and the orientation reset in onDestroy.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void cancelVideoDownload() {
        Log.e("BRIDENO", "CANCEL VIDEO DOWNLOADED");
        VideoDownloadTask downloadTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        // Stop the download task.
        if (downloadTask != null) {
            // cancel(true) allows the running task to be interrupted. The entry is removed so a
            // new download can start, the partial file is deleted, and the screen is rebuilt.
            downloadTask.cancel(true);
        }
        LVATabUtilities.videoDownloadTasks.remove(videoId);

        video.deleteVideo(LVATabUtilities.context);

        LVATabUtilities.videoDownloadTasks.remove(videoId);
        resetFragment();
    }

    private void cancelPdfDownload() {
        Log.e("BRIDENO", "CANCEL PDF DOWNLOADED");
        VideoDownloadTask downloadTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        // Stop the download task.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        LVATabUtilities.videoDownloadTasks.remove(videoId);

        // positionPDF selects which resource's PDF is deleted, and the delete is skipped when that
        // resource has no ID.
        if (video.getResourcesWithoutZipType().get(positionPDF).getResourceId() != null)
            video.deletePDF(LVATabUtilities.context, video.getResourcesWithoutZipType().get(positionPDF).getResourceId());

        LVATabUtilities.videoDownloadTasks.remove(videoId);
        resetFragment();
    }

    public void changeRoundButtonToCancelButton(int visibility) {
        // Searches the activity's hierarchy for the tagged round button that setUpDetailScreen
        // added.
        ViewGroup titleRunningTimeAndButtonsRL = (ViewGroup) LVATabUtilities.mainActivity.findViewById(R.id.titleRunningTimeAndButtonsRL);

        final ImageButton cancelButton = ((ImageButton) titleRunningTimeAndButtonsRL.findViewWithTag("RoundButton"));

        cancelButton.setVisibility(visibility);
        cancelButton.setImageResource(R.drawable.delete_filled);
        // The size is fixed at 50 pixels, and a quarter of it, 12 pixels after integer division,
        // becomes padding on every side.
        cancelButton.getLayoutParams().height = 50;
        cancelButton.getLayoutParams().width = 50;
        cancelButton.setPadding(
                cancelButton.getLayoutParams().width / 4,
                cancelButton.getLayoutParams().width / 4,
                cancelButton.getLayoutParams().width / 4,
                cancelButton.getLayoutParams().width / 4
        );
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The same button cancels either kind of download; positionPDF decides which.
                    if (positionPDF == -1) {
                        cancelVideoDownload();
                    } else {
                        cancelPdfDownload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Transparent text keeps the title and running time in place while the progress bar covers
     * their area.
     */
    public void hideVideoTitleAndRunningTime() {
        ((TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime)).setTextColor(Color.TRANSPARENT);
        ((TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle)).setTextColor(Color.TRANSPARENT);
    }

    @Override
    public void startDownload() {
        // Resets the bar to 0 and shows the cancel button; hideViewsWhenDownloadComplete reverses
        // these steps.
        ProgressBar progressBar;
        progressBar = fullScreenPreview.findViewById(R.id.fullScreenPreviewProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        this.hideVideoTitleAndRunningTime();
        changeRoundButtonToCancelButton(View.VISIBLE);
    }

    @Override
    public void downloadProgress(Integer progress) {
        ((ProgressBar) fullScreenPreview.findViewById(R.id.fullScreenPreviewProgressBar)).setProgress(progress);

    }

    @Override
    public void complete(String fileName) {
        // A finished main file rebuilds the screen so the download icon becomes delete. A finished
        // resource PDF is opened, and the progress views are restored.
        if (positionPDF == -1) {
            resetFragment();
        } else {
            openPDF(fileName);
            hideViewsWhenDownloadComplete();
        }
    }

    private void hideViewsWhenDownloadComplete() {
        ProgressBar progressBar;
        progressBar = fullScreenPreview.findViewById(R.id.fullScreenPreviewProgressBar);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        changeRoundButtonToCancelButton(View.GONE);
        TextView title = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        title.setTextColor(descriptionFontHEX);
        title.setText(video.getTitle().trim());
        title.setTypeface(LVATabUtilities.latoRegular);

        TextView runningTimeLabel = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);

        runningTimeLabel.setTextColor(Color.rgb(153, 153, 153));
        runningTimeLabel.setTypeface(LVATabUtilities.latoRegular);
        runningTimeLabel.setPadding(0, 0, 0, LVATabUtilities.dpToPx(7));
    }

    @Override
    public void onDestroyView() {
        // Detaching the callback keeps a running task from touching views that are gone. The task
        // keeps running and stays in the map for a later instance to pick up.
        VideoDownloadTask downloadTask = LVATabUtilities.videoDownloadTasks.get(videoId);
        MiniAudioController.getInstance().showMiniMp3Controller(getActivity());
        if (downloadTask != null) {
            downloadTask.setDownloadCallback(null);
        }
        Mp3Downloader.getInstance().resetLayout();
        AudioPlayerImpl.getInstance().setFeedBackAudio(null);
        KajabiRespository.cancelCommentAPI();
        super.onDestroyView();

    }

    private void openPDF(String fileName) {
        if (fileName != null) {
            if (isFileExists(fileName)) {
                PDFViewerActivity.openPDFViewerWithIntentExistFile(getActivity(), getDownloadedFile(fileName).getPath());
            }
        }
    }

    /**
     * Downloads are stored by name directly under the app's internal files directory;
     * getDownloadedFile builds the same path.
     */
    private boolean isFileExists(String fileName) {
        return new File(LVATabUtilities.mainActivity.getFilesDir() + "/" + fileName).exists();
    }

    private File getDownloadedFile(String fileName) {
        return new File(LVATabUtilities.mainActivity.getFilesDir() + "/" + fileName);
    }


}
