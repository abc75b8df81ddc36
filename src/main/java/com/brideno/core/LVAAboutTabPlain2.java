/*
 * Builds an About tab: a round main image, a bordered card holding an HTML description in a
 * WebView, and a row of social media buttons plus an optional about-video play button. The tab's
 * properties come from LVATabUtilities keyed by tab, sub-tab and sub-sub-tab numbers. onCreateView
 * first sizes the image and buttons, then derives the margins, and createDetailsPane reads those
 * margins, so it must run after them. onResume and onPause share two flags so that each visit
 * rebuilds the fragment exactly once.
 */
package com.brideno.core;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class LVAAboutTabPlain2 extends LVAFragment implements LVAButtonTouchHandlerInterface {

    /**
     * Static, so it is shared by every instance; once a failed image load sets it, nothing in this
     * class sets it back to false, and later views skip the main image.
     */
    private static Boolean errorShowingMainImageSoDontShow = false;
    private Map<String, String> viewProperties;
    /**
     * Read by the button-size formulas before this call assigns it, so those formulas see 0 on a
     * first build or the value left by an earlier build of this instance.
     */
    private int horizontalMargin;
    private int topMargin;
    private int bottomMargin;
    private int mainImageHeight;
    private int socialMediaButtonHeight;
    private String aboutVideo;
    /**
     * Stays -1 unless set; it selects the properties in onCreateView and names the tab that is
     * refreshed after an image load failure.
     */
    public int tabNumber;
    public int subTabNumber;
    public int subSubTabNumber;
    /**
     * TAB_REFRESHED marks that the one refresh for this visit has been issued, and
     * TAB_IN_MIDDLE_OF_REFRESH marks that the next pause and resume belong to that refresh.
     */
    private Boolean TAB_REFRESHED = false;
    private Boolean TAB_IN_MIDDLE_OF_REFRESH = false;

    public LVAAboutTabPlain2()
    {
        tabNumber = -1;
        subTabNumber = -1;
        subSubTabNumber = -1;
        viewProperties = new HashMap<>();
        mainImageHeight = 0;
        socialMediaButtonHeight = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("BRIDENO", "LVAAboutTabPlain onCreateView");
        // Inflate the layout for this fragment

        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenSizeWidth = screenSize[0];
        int screenSizeHeight = screenSize[1];

        RelativeLayout rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_about_plain_small, container, false);

        // Replaces the map built in the constructor; every later lookup (MainImage, AboutDesc,
        // colours, video) reads this map.
        viewProperties = LVATabUtilities.getTabProperties(tabNumber, subTabNumber, subSubTabNumber);

        // Set main image
        Log.d("BRIDENO", "Setting up background for LVAAboutTabPlain");

        ImageView mainImage = (ImageView)rootView.findViewById(R.id.mainImage);
        ViewGroup detailsPane = (ViewGroup)rootView.findViewById(R.id.detailsPane);


        //set the image height to the screenDensity dependent value
        if(viewProperties.get("MainImage") != null && !viewProperties.get("MainImage").equals("")  && errorShowingMainImageSoDontShow == false)
        {

            // For example, at density 2 a small or normal device gets a 150 px image and a larger
            // one gets 200 px.
            if (LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined") {
                mainImageHeight = (int)(75*LVATabUtilities.getScreenDensity());
            } else {
                mainImageHeight = (int)(100*LVATabUtilities.getScreenDensity());
            }

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);

            //social media button height is 20% of the length between tab border and main image edge,
            //but no more than half the height of the main image
            socialMediaButtonHeight = (screenSizeWidth/2 - horizontalMargin - mainImageHeight/2)/5;
            // For example, a 1080 px width, margin 0 and a 150 px image give (540 - 0 - 75) / 5 =
            // 93, and the cap of 75 wins.
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, mainImageHeight/2);

            //set the height of the main image
            mainImage.getLayoutParams().width = mainImageHeight;
            // Width and height are both set to the height value and the corner radius matches it,
            // so the image is drawn as a circle.
            mainImage.getLayoutParams().height = mainImageHeight;
            ((RoundedImageView)mainImage).setCornerRadius(mainImageHeight);
            ((RoundedImageView)mainImage).setOval(true);
            ((RoundedImageView)mainImage).setBorderWidth(1*LVATabUtilities.getScreenDensity());
            ((RoundedImageView)mainImage).setBorderColor(Color.GRAY);

            String mainImageFilename = viewProperties.get("MainImage");
            Log.d("BRIDENO", "mainImageFilename - " + mainImageFilename);
            // The resource name is the filename up to its first dot, so "photo.png" looks up the
            // drawable "photo"; getIdentifier returns 0 when no drawable has that name.
            Glide.with(LVATabUtilities.context).load(Integer.valueOf(getResources()
                    .getIdentifier(mainImageFilename.split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName())))
                    .fitCenter()
                    .listener(new RequestListener<Integer, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Setting the static flag before the refresh makes the rebuilt view
                            // take the no-image branch; returning false leaves Glide's own failure
                            // handling in place.
                            LVAAboutTabPlain2.errorShowingMainImageSoDontShow = true;
                            // Refresh
                            TabLayoutNavigator.refreshFragment(tabNumber);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mainImage);
        } else {
            // With no image, the height stays 0, so every later "mainImageHeight/2" term drops out
            // of the margin math.
            mainImageHeight = 0;
            mainImage.getLayoutParams().width = 0;
            mainImage.getLayoutParams().height = 0;

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);

            //social media button height is 20% of the length between tab border and screen center,
            //but no more than 40dp
            socialMediaButtonHeight = (screenSizeWidth/2 - horizontalMargin)/5;
            // For example, a 1080 px width and margin 0 give 108, and at density 2 the 80 px cap
            // wins.
            int defaultButtonHeight = (int)(40*LVATabUtilities.getScreenDensity());
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, defaultButtonHeight);
        }

        //set margins based on screen geometry
        LinearLayout socialButtonsAndAboutVideoLayout = (LinearLayout)rootView.findViewById(R.id.socialButtonsAndAboutVideoLL);
        // Small, normal and undefined size categories share one margin scheme; any other category
        // falls to the large-device branch.
        if(LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined") {
            Log.e("BRIDENO", "Small device.");
            horizontalMargin = 30;
            topMargin = 10;
            bottomMargin = 0;
            // In portrait the button row is aligned to the parent's bottom, and its bottom margin
            // works out to just the tab bar height, half a button below the card's bottom margin.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topMargin += mainImageHeight/2;
                bottomMargin += LVATabUtilities.getTabBarHeight() + socialMediaButtonHeight/2;
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).bottomMargin = bottomMargin - (socialMediaButtonHeight)/2;

            } else {
                // In landscape the button row goes to the top when an image exists, with its top
                // margin half a button above topMargin, the line the image centre is placed on.
                if (mainImageHeight > 0) {
                    topMargin += mainImageHeight/2;
                    bottomMargin += LVATabUtilities.getTabBarHeight();
                    ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).topMargin = topMargin - (socialMediaButtonHeight)/2;
                } else {
                    bottomMargin += LVATabUtilities.getTabBarHeight() + socialMediaButtonHeight/2;
                    ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).bottomMargin = bottomMargin - (socialMediaButtonHeight)/2;
                }
            }
        }
        else {
            // On large devices, topMargin and bottomMargin are assigned rather than added to, so
            // earlier values never carry into the result.
            Log.e("BRIDENO", "Large device.");
            horizontalMargin = 20;
            if (mainImageHeight > 0) {
                topMargin = 20 + mainImageHeight/2;
                bottomMargin = 10 + LVATabUtilities.getTabBarHeight();
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).topMargin = topMargin - (socialMediaButtonHeight)/2;
            } else {
                // Here mainImageHeight is 0, so topMargin is always 20 and the buttons sit at the
                // bottom, as in the small-device branches without an image.
                topMargin = 20 + mainImageHeight/2;
                bottomMargin = 10 + LVATabUtilities.getTabBarHeight() + socialMediaButtonHeight/2;
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLayout.getLayoutParams()).bottomMargin = bottomMargin - (socialMediaButtonHeight)/2;
            }
        }

        // Must follow the margin code above, because createDetailsPane copies horizontalMargin,
        // topMargin and bottomMargin into its layout params.
        detailsPane.addView(createDetailsPane());

        RelativeLayout aboutVideoLayout;

        // The play button takes the social button size and its colour from AboutVideoButtonHEX,
        // which parseColor must be able to read when a video is present.
        if (LVATabUtilities.hasAboutVideo(viewProperties) == true) {
            Log.d("BRIDENO", "Showing play intro button");
            aboutVideoLayout = (RelativeLayout)rootView.findViewById(R.id.aboutVideoRL);
            ImageButton aboutVideoPlayButton = LVATabUtilities.createRoundButton("play",
                    socialMediaButtonHeight, Color.parseColor(viewProperties.get("AboutVideoButtonHEX")),
                    Color.WHITE);
            aboutVideoPlayButton.setLayoutParams(new RelativeLayout.LayoutParams(socialMediaButtonHeight,socialMediaButtonHeight));

            aboutVideoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAboutVideo();
                }
            });
            aboutVideoLayout.addView(aboutVideoPlayButton);
        }

        RelativeLayout socialButtonsLayoutRL = (RelativeLayout)rootView.findViewById(R.id.socialButtonsRL);
        if(LVATabUtilities.numberOfSocialMediaButtons(viewProperties) > 0) {
            Log.d("BRIDENO", "Adding social media buttons");
            // The row is indented by half the image height on the left, and its width is 1.5
            // button heights per button, so three 75 px buttons give 337 px.
            LinearLayout socialMediaButtonsLayout = LVATabUtilities.socialMediaButtonLayout(viewProperties, socialMediaButtonHeight);
            ((RelativeLayout.LayoutParams)socialMediaButtonsLayout.getLayoutParams()).leftMargin = mainImageHeight / 2;
            ((RelativeLayout.LayoutParams)socialMediaButtonsLayout.getLayoutParams()).rightMargin = horizontalMargin;
            ((RelativeLayout.LayoutParams)socialMediaButtonsLayout.getLayoutParams()).width = (int)(1.5 * LVATabUtilities.numberOfSocialMediaButtons(viewProperties) * socialMediaButtonHeight);
            socialButtonsLayoutRL.addView(socialMediaButtonsLayout);
        }

        ((RelativeLayout.LayoutParams)mainImage.getLayoutParams()).topMargin = topMargin - mainImageHeight/2;

        // Before this return, the image's top margin became topMargin minus half its height, so
        // its centre lies on topMargin, the top margin the card receives in createDetailsPane.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aboutVideo = "android.resource://" + LVATabUtilities.mainActivity.getApplicationContext().getPackageName() + "/raw/intro";
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilding the fragment reruns onCreateView, so sizes and orientation-dependent rules
        // are recomputed for the new configuration.
        super.onConfigurationChanged(newConfig);
        Log.d("BRIDENO", "About Tab Config Changed!");
        FullScreenNavigator.refreshFragment(this);
    }

    @Override
    public void processButtonTouch(String buttonName) {}

    /**
     * Plays the URI held under AboutVideo in the properties map, passing "0" as the second
     * argument.
     */
    public void playAboutVideo() {
        LVATabUtilities.playVideo(viewProperties.get("AboutVideo"), "0");
    }

    /**
     * Returns a container whose first child is a grey card with a coloured border and whose second
     * child is a transparent WebView inset inside that card.
     */
    public View createDetailsPane() {
        RelativeLayout detailsPaneRelLayout = new RelativeLayout(LVATabUtilities.mainActivity);
        RelativeLayout.LayoutParams detailsPaneRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailsPaneRelLayout.setLayoutParams(detailsPaneRelLayoutParams);

        WebView aboutWebView = new WebView(LVATabUtilities.mainActivity);
        aboutWebView.getSettings().setStandardFontFamily("Roboto");
        // AboutDesc must be present, since replace is called on it directly; it holds HTML with
        // size placeholders that are filled in below.
        String content = viewProperties.get("AboutDesc");

        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenSizeWidth = screenSize[0];
        int screenSizeHeight = screenSize[1];

        // Sizes scale with screen height; a 1080 x 1920 screen takes the else branch and gets
        // title 240 (0.125 * 1920), body 125 (0.065 * 1920 = 124.8) and image width 200.
        if (screenSizeWidth < 1000) {
            content = content.replace("htmlTitleTextSize", "" + (int) Math.round(0.07 * screenSizeHeight));
            content = content.replace("htmlBodyTextSize", "" + (int) Math.round(0.037 * screenSizeHeight));
            content = content.replace("imageWidth", "110");
        } else {
            content = content.replace("htmlTitleTextSize", "" + (int) Math.round(0.125 * screenSizeHeight));
            content = content.replace("htmlBodyTextSize", "" + (int) Math.round(0.065 * screenSizeHeight));
            content = content.replace("imageWidth", "200");
        }

        content = content.replace("/wp-content/themes/alittlevideostore/uploads/","");
        int borderWidth;

        // For example, the smaller side of a 1080 x 1920 screen gives int(0.005 * 1080) = 5 px.
        if (LVATabUtilities.getDeviceSizeCategory().equals("small")) {
            borderWidth = (int)(0.005 * Math.min(screenSizeWidth, screenSizeHeight));
        } else {
            borderWidth = (int)(0.005* Math.min(screenSizeWidth, screenSizeHeight));
        }

        SpannableString linkifiedDesc = new SpannableString(content);
        Linkify.addLinks(linkifiedDesc, Linkify.ALL);

        // The @font-face rule loads the font from raw resources, and the wrapping div applies that
        // font to the whole description.
        String htmlData = "<style>@font-face {\n            font-family: \"LatoRegular\";\n            src: url('file:///android_res/raw/latoregular.ttf');\n        }\n        </style><div style='font-family: \"LatoRegular\"; ' >" + linkifiedDesc.toString() + "</div>";
        aboutWebView.loadDataWithBaseURL("file:///android_res/drawable/", htmlData, "text/html", "UTF-8", null);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        // The text is inset 20 px past the card on the left and right, 10 px plus half the image
        // height at the top to clear the image, and 15 px at the bottom, since the card's bottom
        // margin is bottomMargin - 5.
        webLayoutParams.setMargins( horizontalMargin+20, topMargin + mainImageHeight/2 +10,
                horizontalMargin+20, bottomMargin +10 );
        aboutWebView.setLayoutParams( webLayoutParams );
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        aboutWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        aboutWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        TextView cardBackground = new TextView(LVATabUtilities.context);
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        cardLayoutParams.setMargins(horizontalMargin, topMargin, horizontalMargin,bottomMargin - 5 );
        cardBackground.setLayoutParams(cardLayoutParams);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#F2F2F2")); // Colour

        // When AboutTabBorderHEX is absent, parseColor receives null and throws
        // NullPointerException, so AboutTabBackgroundHEX colours the stroke instead.
        try {
            gd.setStroke(borderWidth, Color.parseColor(viewProperties.get("AboutTabBorderHEX")));
        }
        catch (NullPointerException e) {
            gd.setStroke(borderWidth, Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));
        }

        cardBackground.setBackgroundDrawable(gd);
        // cardBackground is added first so the bordered box draws beneath the web view.
        detailsPaneRelLayout.addView(cardBackground);
        detailsPaneRelLayout.addView(aboutWebView);
        return detailsPaneRelLayout;
    }

    @Override
    public void onResume(){
        Log.d("BRIDENO", "LVAAboutTabPlain onResume");
        // The first resume of a visit sets both flags and refreshes; the resume that follows that
        // refresh only clears the in-progress flag, so a visit never triggers a second refresh.
        super.onResume();
        //if this tab has not yet been refreshed, and is not undergoing a refresh, then refresh it once
        if(TAB_REFRESHED || TAB_IN_MIDDLE_OF_REFRESH) {
            TAB_IN_MIDDLE_OF_REFRESH = false;
        }
        else {
            TAB_REFRESHED = true;
            TAB_IN_MIDDLE_OF_REFRESH = true;
            FullScreenNavigator.refreshFragment(this);
        }
    }

    //When the tab is paused outside of a refresh, reset the refresh flag
    @Override
    public void onPause(){
        super.onPause();
        // A pause caused by the refresh leaves TAB_REFRESHED set, while any other pause clears it
        // so the next visit refreshes again.
        if(!TAB_IN_MIDDLE_OF_REFRESH) {
            TAB_REFRESHED = false;
        }
    }

    /**
     * Call this before the view is created, since onCreateView looks up properties with tabNumber.
     */
    public void setPosition(int tabNumber){
        this.tabNumber = tabNumber;
    }
    public int getPosition(){
        return tabNumber;
    }

}
