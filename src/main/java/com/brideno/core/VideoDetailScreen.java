/*
 * Builds the detail screen for one video, found by its id in a shared map when the view is
 * created. onCreateView loads the video and its chapters, picks which lower pane starts visible,
 * and passes control to setUpDetailScreen. That method inflates the layout and fills in the
 * thumbnail, title, description web view and chapter list. It then adds round buttons whose
 * actions depend on purchase and download state. A string field, set by the About and Chapters
 * buttons, drives updateAboutAndChaptersButton to swap the two panes. A static list of download
 * tasks is shared by every screen, so downloadVideo can see any running download. videoId, and
 * either tab or tabPosition, must be set before the view is created.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.brideno.helper.Config;

public class VideoDetailScreen extends LVAFragment {

    /**
     * Shared by every detail screen so downloadVideo can check tasks started from any screen;
     * finished tasks stay in the list but no longer count because their status is no longer
     * RUNNING.
     */
    static ArrayList<VideoDownloadTask> videoDownloadTasks = new ArrayList<VideoDownloadTask>();
    public Tab tab;
    public String videoId;

    /**
     * -1 means the position was never set through setTabPosition, so onCreateView derives it from
     * the tab instead.
     */
    public int tabPosition = -1;
    /**
     * Holds "About" or "Chapters"; updateAboutAndChaptersButton treats any value other than
     * "About" as the chapter list.
     */
    private String chaptersOrDescriptionBeingDisplayed;
    private ArrayList<Chapter> chapters;
    public Video video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("BRIDENO", "VideoDetailScreen onCreateView");

        // Each screen keeps its own video, so its click listeners act on the video it shows, even
        // after another detail screen has been created.
        video = LVATabUtilities.vidAppVideos.get(videoId);
        // Kept in a field because the chapter click listener looks up the tapped row's entry time
        // in this same list by position.
        chapters = video.getChapterList();

        if (tabPosition == -1){
            // The tab reports its position as a string, and one is subtracted, so a tab position
            // of "3" gives 2.
            tabPosition = Integer.parseInt(tab.getPosition()) - 1;
        }
        // Purchased videos open on the chapter list, all others on the description pane.
        if (video.getProduct().getPurchased()){
            chaptersOrDescriptionBeingDisplayed = "Chapters";
        } else {
            chaptersOrDescriptionBeingDisplayed = "About";
        }

        return setUpDetailScreen(inflater,container);
    }

    /**
     * Inflates the layout and fills every part of it from the current video, wiring click
     * listeners that capture this screen's video. It finishes by applying the pane choice made in
     * onCreateView and returns the inflated root.
     */
    public ViewGroup setUpDetailScreen(LayoutInflater inflater, ViewGroup container){
        //Grab screen size
        int[] screenSize =  LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        // Only the longer side is used below, to scale the round buttons so they size the same in
        // portrait and landscape.
        int longerScreenSide =  Math.max(screenHeight,screenWidth);
        int shorterScreenSide =  Math.min(screenHeight, screenWidth);

        final ViewGroup fullScreenPreview = (ViewGroup) inflater.inflate(R.layout.fragment_full_screen_preview3, container, false);

        ImageView coverPhoto = (ImageView) fullScreenPreview.findViewById(R.id.thumbnail);

        String imageURL = "";
        // A source containing "http" counts as already hosted, and the "medium" entry of the
        // thumbnails map is used; otherwise a path is built from the app id and the source file
        // name.
        if (video.getThumbnailSource().contains("http")){
            imageURL = video.getThumbnails().get("medium");
        } else {
            imageURL = Config.url("http://media-cdn.example/"+video.getAppId()+ "/images/" +video.getThumbnailSource());
        }

        // Glide loads the image off the main thread and scales it to fit inside the thumbnail
        // view.
        Glide.with(LVATabUtilities.context)
                .load(imageURL)
                .fitCenter()
                .into(coverPhoto);

        //Getting reference to Title
        TextView videoTitle = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
        videoTitle.setText(video.getTitle());
        videoTitle.setTextColor(Color.rgb(85, 85, 85));
        videoTitle.setTypeface(LVATabUtilities.latoRegular);

        TextView videoRuntime = (TextView)fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);
        videoRuntime.setText("Running Time: " + video.getRunningTime());
        videoRuntime.setTextColor(Color.rgb(153,153,153));
        videoRuntime.setTypeface(LVATabUtilities.latoRegular);

        //Adding About To Screen
        final TextView aboutButton = (TextView) fullScreenPreview.findViewById(R.id.aboutButton);
        aboutButton.setBackgroundColor(Color.TRANSPARENT);
        // The color property is stored without a leading "#", so one is added; Color.parseColor
        // throws IllegalArgumentException if the property is missing or not a valid hex color.
        aboutButton.setTextColor(Color.parseColor("#"+ LVATabUtilities.appProperties.get("NavBarBackgroundHEX")));
        aboutButton.setTypeface(LVATabUtilities.latoRegular);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chaptersOrDescriptionBeingDisplayed = "About";
                updateAboutAndChaptersButton(fullScreenPreview);
            }
        });


        //Adding Chapters To Screen
        final TextView chaptersButton = (TextView) fullScreenPreview.findViewById(R.id.chaptersButton);
        // With no chapters the Chapters button is removed from the layout and gets no listener.
        if (video.getChapters().size() == 0){
            chaptersButton.setVisibility(View.GONE);
        } else {
            chaptersButton.setBackgroundColor(Color.TRANSPARENT);
            chaptersButton.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("NavBarBackgroundHEX")));
            chaptersButton.setTypeface(LVATabUtilities.latoRegular);
            chaptersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chaptersOrDescriptionBeingDisplayed = "Chapters";
                    updateAboutAndChaptersButton(fullScreenPreview);
                }
            });
        }

        //Getting preview rel layout.
        RelativeLayout detailsPaneRL = (RelativeLayout) fullScreenPreview.findViewById(R.id.detailsPaneRL);

        //Scaling Buttons
        int suggestedSize = (int) ((int) (0.04 * longerScreenSide) * 1.5);
        // Worked example: a longer side of 1920 px gives (int)(76.8) = 76, then 76 * 1.5 = 114; at
        // density 2 the cap is 80, so buttonSize is 80, while at density 3 the cap is 120 and 114
        // is kept.
        int buttonSize = Math.min(suggestedSize, (int)(40.0F*LVATabUtilities.getScreenDensity()));

        RelativeLayout.LayoutParams detailsPaneParams;
        int tabBarHeight = LVATabUtilities.getTabBarHeight();

        //ADDING DETAILS PAGE
        WebView detailsWebView = (WebView) fullScreenPreview.findViewById(R.id.detailsPane);

        //Adds extra spacing at bottom of screen
        detailsPaneParams = (RelativeLayout.LayoutParams) detailsWebView.getLayoutParams();
        // A bottom margin equal to the tab bar height stops the end of the description from
        // sitting under the tab bar.
        detailsPaneParams.setMargins(0,0,0,tabBarHeight);
        detailsWebView.setPadding(0, 0, 0, 0);

        LVADetailsViewWebClient webClient = new LVADetailsViewWebClient();
        webClient.setActivity(LVATabUtilities.mainActivity);
        detailsWebView.setWebViewClient(webClient);
        String description;
        // Falls back to the subtitle when the description is empty; if both are empty the pane
        // shows "No description."
        if (!video.getDescription().equals(""))
            description = video.getDescription();
        else
            description = video.getSubtitle();

        SpannableString text = new SpannableString(description);
        // Linkify marks web URLs, email addresses, phone numbers and map addresses as link spans,
        // which Html.toHtml then writes out as anchor tags.
        Linkify.addLinks(text, Linkify.ALL);
        if (description.equals(""))
            text = new SpannableString("No description.");
        String descriptionHtml =  "<body>" + Html.toHtml(text) + "</body>";
        // The base URL points at the app's drawable resources, so any relative reference in the
        // HTML resolves there.
        detailsWebView.loadDataWithBaseURL("file:///android_res/drawable/", descriptionHtml, "text/html", "UTF-8", null);
        detailsWebView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // Software rendering is set for this web view only; the layer type applies per view.
        detailsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        detailsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        detailsWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        detailsWebView.setVerticalScrollBarEnabled(false);

        //ADDING CHAPTERS LIST
        ListView chaptersList = (ListView) fullScreenPreview.findViewById(R.id.chapterList);

        //CREATE ADAPTER
        ChaptersArrayAdapter chaptersAdapter =  new ChaptersArrayAdapter(LVATabUtilities.mainActivity, chapters, screenWidth, screenHeight,
                Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")), false);
        chaptersList.setAdapter(chaptersAdapter);
        // Bottom padding of the tab bar height plus 20 px lets the last chapter row scroll clear
        // of the tab bar.
        chaptersList.setPadding(0,0,0, tabBarHeight + 20);
        chaptersList.setDivider(this.getResources().getDrawable(R.drawable.list_divide));
        chaptersList.setDividerHeight(2);

        //SET UP LISTENERS
        chaptersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Purchase is checked again at tap time, not when the list was built. Unpurchased
            // videos go to the purchase flow; purchased ones play from the tapped chapter's entry
            // time.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utilities.isIAPPurchased(video.getProductId())){
                    purchaseButtonClicked();
                } else {
                    Log.d("BRIDENO","videoStatus - " + video.isDownloaded());
                    Utilities.playVideo(video, chapters.get(position).getVideoEntryTime());
                }
            }
        });


        //ADDING PURCHASE, DOWNLOAD, PLAY BUTTONS/PRICE LINKBUTTONS/VIEWS

        RelativeLayout titleRow = (RelativeLayout) fullScreenPreview.findViewById(R.id.titleRunningTimeAndButtonsRL);
        RelativeLayout.LayoutParams buttonLayoutParams;
        TextView priceView = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewPrice);
        ImageButton roundButton = null;
        //If purchased, hide the price and show a delete or download button
        if (Utilities.isIAPPurchased(video.getProductId())){
            priceView.setVisibility(View.GONE);
            Log.e("BRIDENO", "isDownloaded - " + video.isDownloaded());
            Log.e("BRIDENO","VIDEO_DOWNLOADED - 2");
            //If product is downloaded, create a delete button
            if (video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
                //REGULAR DELETE BUTTON
                roundButton =  LVATabUtilities.createRoundButton("close", 1*buttonSize, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"))  & 0x00FFFFFF |  0xBB000000, Color.WHITE);
                roundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Delete clicked
                        Log.e("BRIDENO","Delete video!");
                        // After the "Yes" action deletes the files, the fragment at this tab
                        // position is detached and reattached, so the screen is rebuilt and, if
                        // the video no longer reports downloaded, shows the download button.
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Are you sure you would like to delete this video?")
                                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        video.deleteVideo(LVATabUtilities.context); //deletes video
                                        //Update the detail pane
                                        LVATabUtilities.detachAndAttachFragment(tabPosition);
                                    }
                                })
                                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //Do nothing if cancel
                                    }
                                }).show();
                    }
                });
            }
            //If not downloaded, offer a download button when connected
            else {
                // When offline no round button is made, and the alert appears while the view is
                // still being built.
                if(LVATabUtilities.isConnected()) {
                    roundButton = LVATabUtilities.createRoundButton("download", buttonSize, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0x00FFFFFF | 0xBB000000, Color.WHITE);
                    roundButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("BRIDENO", "Download video!");
                            downloadVideo();
                        }
                    });
                } else{
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please check your internet connection.")
                            .setMessage("An internet connection is required to purchase videos.")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }
            }

            // roundButton stays null only for a purchased video that is not downloaded while
            // offline.
            if (roundButton != null) {
                roundButton.setTag("RoundButton");

                // The round button's params are cast to RelativeLayout.LayoutParams, so they must
                // be of that type. The button moves from the bottom of the title row to its
                // vertical center.
                buttonLayoutParams = (RelativeLayout.LayoutParams) roundButton.getLayoutParams();
                buttonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) roundButton.getLayoutParams()).setMargins(0, 0, (int) (20 * LVATabUtilities.getScreenDensity()), 0);
                titleRow.addView(roundButton);
            }
        }
        else{

            //Show the price if there is a product, otherwise clear it
            if (!video.getProductId().equals("0") && !video.getProductId().equals("NULL")) {
                // If looking up the product or its price fails, the stack trace is printed and the
                // price keeps the layout's default text.
                try {
                    priceView.setText(LVATabUtilities.getProduct(video.getProductId()).getPrice());
                    priceView.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                priceView.setText("");
                priceView.setPadding(0,0,0,0);
            }

            // The price text and the lock button share this listener, so tapping either opens the
            // same purchase flow.
            View.OnClickListener purchaseListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchaseButtonClicked();
                }
            };

            priceView.setOnClickListener(purchaseListener);
            roundButton = LVATabUtilities.createRoundButton("lock", 1*buttonSize, Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")) & 0x00FFFFFF |  0xBB000000, Color.WHITE);
            roundButton.setTag("RoundButton");

            buttonLayoutParams = (RelativeLayout.LayoutParams) roundButton.getLayoutParams();
            buttonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Unlike the purchased case, the lock button is placed left of the price view rather
            // than against the right edge.
            buttonLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.fullScreenPreviewPrice);

            titleRow.addView(roundButton);
            roundButton.setOnClickListener(purchaseListener);
        }

        Log.d("VIDAPP", "VideoDetailScreen - Preview video is available.");

        //ADD PLAY BUTTON CENTERED OVER THUMBNAIL
        final ImageButton playButtonWhite = LVATabUtilities.createRoundButton("play", (int) (1.5*buttonSize), Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0x00FFFFFF | 0xBB000000, Color.WHITE);

        //Setting Play Button Onclick listener
        View.OnClickListener playClickListener;
        // The play action is chosen once, when the screen is built. Purchased plays the full video
        // from "0", otherwise the preview plays if one exists, and otherwise the purchase flow
        // opens.
        if (video.isPurchased()){
            playClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("BRIDENO", "playButton Main Video Clicked!");
                    Utilities.playVideo(video, "0");
                }
            };
        } else if (video.hasPreviewVideo()){
            playClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("BRIDENO", "playButton Preview Clicked!");
                    Utilities.playVideo(video.getPreviewVideo(), "0");
                }
            };
        }
        else{
            playClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    purchaseButtonClicked();
                }
            };
        }

        // The same listener is set on the play button and, below, on the whole thumbnail layout,
        // so a tap anywhere on the thumbnail does the same thing.
        playButtonWhite.setOnClickListener(playClickListener);

        //Getting relative layout params and centering in parent
        buttonLayoutParams = (RelativeLayout.LayoutParams) playButtonWhite.getLayoutParams();
        buttonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The play button is 1.5 times buttonSize and is centered over the thumbnail, not aligned
        // to an edge.
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //ADDING PLAY BUTTON
        //Getting reference to thumbnail view
        RelativeLayout thumbnailRL = (RelativeLayout) fullScreenPreview.findViewById(R.id.thumbnailLayout);
        thumbnailRL.addView(playButtonWhite);
        thumbnailRL.setOnClickListener(playClickListener);
        // Applies the pane chosen in onCreateView, since the layout itself does not decide which
        // pane starts visible.
        updateAboutAndChaptersButton(fullScreenPreview);
        return fullScreenPreview;
    }





    /**
     * Looks up both buttons and both panes in the given root, colors the active button with the
     * highlight color and the other grey, and shows only the matching pane.
     */
    public void updateAboutAndChaptersButton(ViewGroup view){
        final TextView chaptersButton = (TextView) view.findViewById(R.id.chaptersButton);
        final TextView aboutButton = (TextView) view.findViewById(R.id.aboutButton);
        WebView detailsPane = (WebView) view.findViewById(R.id.detailsPane);
        ListView chapterList = (ListView) view.findViewById(R.id.chapterList);

        //If about - show about pane, hide chapters; otherwise the reverse
        if (chaptersOrDescriptionBeingDisplayed.equals("About")){
            chaptersButton.setTextColor(Color.rgb(153,153,153));
            aboutButton.setTextColor(Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")));
            detailsPane.setVisibility(View.VISIBLE);
            chapterList.setVisibility(View.GONE);
        }
        else{
            chaptersButton.setTextColor(Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")));
            aboutButton.setTextColor(Color.rgb(153,153,153));
            detailsPane.setVisibility(View.GONE);
            chapterList.setVisibility(View.VISIBLE);
        }
    }





    /**
     * Each route into buying (lock button, price text, an unpurchased chapter tap, the play
     * fallback) ends here.
     */
    public void purchaseButtonClicked(){
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + video.getProductId());
        // If a purchase screen is already loaded, the activity's back handling is called instead
        // of opening a second purchase screen.
        if (LVATabUtilities.purchaseScreenAlreadyLoaded() ){
            LVATabUtilities.mainActivity.onBackPressed();
        } else {
            Utilities.purchaseVideo(video.getVideoId(), video, Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX")), -1, -1, Color.BLACK, tabPosition);
        }
    }

    /**
     * Scans every recorded task for one still RUNNING. The notice only informs the user: the new
     * task is added and executed either way.
     */
    public void downloadVideo(){
        Boolean taskRunning = false;
        for (int i = 0; i < videoDownloadTasks.size(); i++){
            if (videoDownloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING){
                taskRunning = true;
            }
        }

        if (taskRunning){
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Another download is currently in progress!")
                    .setMessage("This download will start once your other downloads are complete.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }

        // AsyncTask.execute runs tasks one at a time on a shared serial executor by default, so a
        // new download waits behind a running one, as the notice says.
        VideoDownloadTask downloadTask = new VideoDownloadTask(LVATabUtilities.mainActivity, video);
        videoDownloadTasks.add(downloadTask);

        // For example, a download URL beginning "http:" and ending "?id=7" becomes one beginning
        // "https:" and ending "?id=7&download=1"; String.replace changes every "http:" in the
        // string, not just the first.
        downloadTask.execute((video.getDownloadFileUrl() + "&download=1").replace("http:","https:"));
    }



    public Tab getTab() {
        return tab;
    }


    public void setTab(Tab tab) {
        this.tab = tab;
    }
    public String getVideoId( ) {
        return videoId;
    }
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getTabPosition(){
        return tabPosition;
    }

    /**
     * Setting a position other than -1 before the view is created stops onCreateView from deriving
     * it from the tab.
     */
    public void setTabPosition(int tabPosition){
        this.tabPosition = tabPosition;
    }

}
