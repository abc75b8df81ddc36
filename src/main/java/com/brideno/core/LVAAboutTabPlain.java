/*
 * Builds an about tab as a fragment. onCreateView reads the tab's property map and sizes a
 * circular main image and a row of social and play buttons from the screen width, density, size
 * category and orientation. It then stores margins in fields that createDetailsPane reads to place
 * a rounded card and an HTML WebView. The image, the buttons and the WebView are all placed
 * relative to the card's top or bottom edge. A static image-load error flag and a pair of refresh
 * flags drive rebuilds through the navigators.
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

public class LVAAboutTabPlain extends LVAFragment implements LVAButtonTouchHandlerInterface {
    /**
     * Margins are in raw pixels and are set partway through onCreateView. createDetailsPane reads
     * them, so it must run after they are set.
     */
    private int horizontalMargin,topMargin,bottomMargin;
    /**
     * Refresh handshake flags: TAB_REFRESHED records that the forced refresh on resume has been
     * issued, and TAB_IN_MIDDLE_OF_REFRESH marks that the next pause and resume belong to that
     * refresh.
     */
    private Boolean TAB_IN_MIDDLE_OF_REFRESH = false, TAB_REFRESHED = false;
    private String aboutVideo;
    /**
     * Position of this tab; all three default to -1 and select the property map in onCreateView.
     * tabNumber is also passed to TabLayoutNavigator when the image fails.
     */
    public int tabNumber = -1,subTabNumber = -1,subSubTabNumber = -1;
    private Map<String,String> viewProperties = new HashMap();
    private int mainImageHeight = 0,socialMediaButtonHeight=0;
    /**
     * Static, so one failed image load hides the main image for every instance. In this code it is
     * only ever set to true, never back to false.
     */
    private static  Boolean errorShowingMainImageSoDontShow = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        Log.d("BRIDENO","LVAAboutTabPlain onCreateView");
        // Index 0 is used as width and index 1 as height.
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int deviceWidth = screenSize[0];
        int deviceHeight = screenSize[1];

        RelativeLayout aboutTabRLJ = (RelativeLayout) inflater.inflate(R.layout.fragment_about_plain_small, container, false);

        viewProperties = LVATabUtilities.getTabProperties(tabNumber,subTabNumber,subSubTabNumber);
        Log.d("BRIDENO","Setting up background for LVAAboutTabPlain");
        LVATabUtilities.setUpTabBackground(aboutTabRLJ, viewProperties);

        ImageView mainImageJ = (ImageView) aboutTabRLJ.findViewById(R.id.mainImage);
        ViewGroup detailsPaneJ = (ViewGroup) aboutTabRLJ.findViewById(R.id.detailsPane);

        // The image is shown only when MainImage is non-null, non-empty and no earlier load has
        // failed. Otherwise the else branch collapses it to 0 by 0.
        if ((viewProperties.get("MainImage") != null) && !viewProperties.get("MainImage").equals("") && !errorShowingMainImageSoDontShow ) {
            if(LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined"){
                // 75 units are scaled by density, e.g. density 3 gives 225 px. Larger categories
                // use 100 units.
                mainImageHeight = (int) (75*LVATabUtilities.getScreenDensity());
            } else {
                mainImageHeight = (int) (100*LVATabUtilities.getScreenDensity());
            }
            Log.d("BRIDENO","mainImageHeight - " + mainImageHeight);
            // horizontalMargin still holds its value from an earlier onCreateView on this
            // instance, or 0 the first time, because it is assigned further down. Example: width
            // 1080, margin 10, image 225 gives (540 - 10 - 112) / 5 = 83.
            socialMediaButtonHeight = ((deviceWidth /2-horizontalMargin)-mainImageHeight/2)/5;
            // Caps the button at half the image height, so 83 stays under 112 in the example.
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight,(mainImageHeight/2));

            //image logic
            mainImageJ.getLayoutParams().width = mainImageHeight;
            mainImageJ.getLayoutParams().height = mainImageHeight;

            RoundedImageView roundedImageJ = (RoundedImageView) mainImageJ;
            roundedImageJ.setCornerRadius(mainImageHeight);
            roundedImageJ.setOval(true);
            roundedImageJ.setBorderWidth(1*LVATabUtilities.getScreenDensity());
            roundedImageJ.setBorderColor(Color.GRAY);

            Log.d("BRIDENO","mainImageFilename - " + viewProperties.get("MainImage"));
            // The resource name is the MainImage value up to its first dot, so "logo.png" looks up
            // drawable "logo". getIdentifier returns 0 when no drawable matches.
            Glide.with(LVATabUtilities.context)
                    .load(getResources().getIdentifier(viewProperties.get("MainImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName()))
                    .fitCenter()
                    .listener(new RequestListener<Integer, GlideDrawable>() {
                        // On failure the static flag is set and the tab is rebuilt. The next
                        // onCreateView then takes the no-image branch.
                        @Override
                        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                            //handle failure to load here
                            errorShowingMainImageSoDontShow = true;
                            TabLayoutNavigator.refreshFragment(tabNumber);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false in either callback lets Glide continue its normal
                            // handling of the target.
                            return false;
                        }
                    })
                    .into(mainImageJ);

        }else {
            mainImageHeight = 0;
            //image logic
            mainImageJ.getLayoutParams().width = mainImageHeight;
            mainImageJ.getLayoutParams().height = mainImageHeight;
            Log.d("BRIDENO","mainImageHeight - " + mainImageHeight);
            // With no image, width 1080 and margin 10 give 530 / 5 = 106. This is then capped at
            // 40 units times density, e.g. 120 at density 3.
            socialMediaButtonHeight = ((deviceWidth /2-horizontalMargin))/5;
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight,(int) (40*LVATabUtilities.getScreenDensity()));
        }

        LinearLayout socialButtonsAndAboutVideoLLJ = (LinearLayout) aboutTabRLJ.findViewById(R.id.socialButtonsAndAboutVideoLL);
        // Large screens use a 20 px side margin. The card's top edge sits 20 px plus half the
        // image below the top, so the image center lies on that edge.
        if (LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory() != "undefined") {
            horizontalMargin = 20;
            // With an image, the button row is pinned to the top. Its top margin is topMargin
            // minus half a button, which centers a row one button tall on the card's top edge.
            if (mainImageHeight > 0) {
                topMargin = (mainImageHeight / 2) + 20;
                bottomMargin = 20 + LVATabUtilities.getTabBarHeight();
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).topMargin = topMargin - socialMediaButtonHeight / 2;
            } else {
                topMargin = (mainImageHeight / 2) + 20;
                // With no image, topMargin is just 20. The card's bottom margin gets an extra half
                // button, and the row's bottom margin removes it again, so the row straddles the
                // card's bottom edge.
                bottomMargin = 20 + LVATabUtilities.getTabBarHeight() + (socialMediaButtonHeight / 2);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight / 2;
            }
        }
        else {
            horizontalMargin = 10;
            topMargin = 10;
            bottomMargin = 10;
            // Smaller screens in portrait always pin the buttons to the bottom, even when an image
            // is shown.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topMargin = topMargin + mainImageHeight / 2;
                bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight() + (socialMediaButtonHeight / 2);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight / 2;
            }
            else {
                if (mainImageHeight > 0) {
                    topMargin = topMargin + mainImageHeight / 2;
                    bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight();
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).topMargin = topMargin - socialMediaButtonHeight / 2;
                }
                else {
                    bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight() + (socialMediaButtonHeight / 2);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLLJ.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight / 2;
                }

            }
        }



        // Must run after the margin block above, since the card and WebView margins come from the
        // fields it sets.
        View detailsPaneRLJ = createDetailsPane();
        detailsPaneJ.addView(detailsPaneRLJ);

        if(LVATabUtilities.hasAboutVideo(viewProperties)) {
            Log.d("BRIDENO","Showing play intro button");

            RelativeLayout aboutVideoRLJ = (RelativeLayout) aboutTabRLJ.findViewById(R.id.aboutVideoRL);
            // AboutVideoButtonHEX must be present when a video is configured; Color.parseColor
            // rejects null or malformed values with an exception.
            ImageButton aboutVideoPlayButtonJ = LVATabUtilities.createRoundButton("play", socialMediaButtonHeight, Color.parseColor(viewProperties.get("AboutVideoButtonHEX")), Color.WHITE);
            aboutVideoPlayButtonJ.setLayoutParams(new RelativeLayout.LayoutParams(socialMediaButtonHeight, socialMediaButtonHeight));
            aboutVideoPlayButtonJ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAboutVideo();
                }
            });
            aboutVideoRLJ.addView(aboutVideoPlayButtonJ);
        }
        RelativeLayout socialButtonsRLJ = (RelativeLayout) aboutTabRLJ.findViewById(R.id.socialButtonsRL);
        if (LVATabUtilities.numberOfSocialMediaButtons(viewProperties) > 0) {
            Log.d("BRIDENO","Adding social media buttons");

            // The left margin is half the image height, which keeps the buttons clear of the
            // image's right half. Width is 1.5 button heights per button, e.g. 83 × 1.5 × 4 = 498.
            LinearLayout socialMediaButtonsLLJ = LVATabUtilities.socialMediaButtonLayout(viewProperties,socialMediaButtonHeight);
            ((RelativeLayout.LayoutParams) socialMediaButtonsLLJ.getLayoutParams()).leftMargin = mainImageHeight/2;
            ((RelativeLayout.LayoutParams) socialMediaButtonsLLJ.getLayoutParams()).rightMargin = horizontalMargin;
            ((RelativeLayout.LayoutParams) socialMediaButtonsLLJ.getLayoutParams()).width = (int) (socialMediaButtonHeight*1.5*(LVATabUtilities.numberOfSocialMediaButtons(viewProperties)));
            socialButtonsRLJ.addView(socialMediaButtonsLLJ);
        }


        ((RelativeLayout.LayoutParams) mainImageJ.getLayoutParams()).topMargin = topMargin-(mainImageHeight/2);
        // The image margin set just above is topMargin minus half the image, which centers the
        // image on the card's top edge.
        return aboutTabRLJ;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds an android.resource URI to the raw resource named intro in this app's package.
        this.aboutVideo = "android.resource://" + LVATabUtilities.mainActivity.getApplicationContext().getPackageName() + "/"  + "raw" + "/" + "intro";




    }
    /**
     * Every size and margin depends on orientation and screen size, so a configuration change
     * rebuilds the whole fragment instead of adjusting views.
     */
    @Override

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("BRIDENO","About Tab Config Changed!");
        FullScreenNavigator.refreshFragment(this);
    }

    public void playAboutVideo(){
        // Plays the value of the AboutVideo property, not the aboutVideo field.
        LVATabUtilities.playVideo(viewProperties.get("AboutVideo"),"0");
    }

    public View createDetailsPane() {
        int strokeWidth;

        RelativeLayout detailsPaneRelLayout = new RelativeLayout(LVATabUtilities.mainActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailsPaneRelLayout.setLayoutParams(lp);

        WebView aboutWebView = new WebView(LVATabUtilities.mainActivity);

        String aboutDesc = viewProperties.get("AboutDesc");
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int width = screenSize[0];
        int height = screenSize[1];

        // Example phone, 720 by 1280: the title is round(89.6) = 90, the body is round(47.36) =
        // 47, and the max image width is 110. Width alone picks the branch, so a 1080-wide phone
        // uses the tablet sizes.
        int titleTextSize,bodyTextSize,maxImageWidth;
        if (width<1000) { //phones
            titleTextSize = (int) Math.round(height*0.070)  ;
            bodyTextSize = (int) Math.round(height*0.037);
            maxImageWidth = 110;
        }
        else { //tablets
            titleTextSize = (int) Math.round(height*0.125)  ;
            bodyTextSize = (int) Math.round(height*0.065);
            maxImageWidth = 200;
        }
        // AboutDesc must be present, since replace on null throws. Each literal token in the HTML,
        // wherever it appears, becomes the plain number.
        aboutDesc = aboutDesc.replace("htmlTitleTextSize",""+titleTextSize);
            aboutDesc = aboutDesc.replace("htmlBodyTextSize",""+bodyTextSize);
            aboutDesc =aboutDesc.replace("imageWidth",""+maxImageWidth);



        //strip the uploads path so images resolve against the drawable base URL
        aboutDesc = aboutDesc.replace("/wp-content/themes/alittlevideostore/uploads/","");



        // 0.5% of the shorter side, e.g. 720 gives 3 px.
        if (LVATabUtilities.getDeviceSizeCategory().equals("small"))
            strokeWidth = (int) (0.005*Math.min(width,height));
        else
            strokeWidth = (int) (0.005*Math.min(width,height));

        SpannableString linkifiedDesc = new SpannableString(aboutDesc);
        Linkify.addLinks(linkifiedDesc, Linkify.ALL);


        // Relative image sources in the HTML resolve against the app's drawable resources through
        // this base URL.
        aboutWebView.loadDataWithBaseURL("file:///android_res/drawable/",   linkifiedDesc.toString(), "text/html", "UTF-8", null);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The text starts 10 px inside the card and below the lower half of the image that
        // overlaps the card's top.
        lp.setMargins(horizontalMargin+10, topMargin+(mainImageHeight/2)+10, horizontalMargin+10, bottomMargin+10);

        aboutWebView.setLayoutParams(lp);
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        aboutWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        aboutWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        TextView cardBackground = new TextView(LVATabUtilities.context);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The card uses the bare margins, so its top edge is the line the image and button row are
        // centered on.
        lp.setMargins(horizontalMargin, topMargin, horizontalMargin, bottomMargin);
        cardBackground.setLayoutParams(lp);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));
        shape.setCornerRadius(5);
        // When AboutTabBorderHEX is missing, parseColor throws NullPointerException, and the
        // border takes the background color instead. AboutTabBackgroundHEX itself must be present.
        try {
            shape.setStroke(strokeWidth, Color.parseColor(viewProperties.get("AboutTabBorderHEX")));
        }catch (NullPointerException e) {
            shape.setStroke(strokeWidth, Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));

        }
        cardBackground.setBackgroundDrawable(shape);

        detailsPaneRelLayout.addView(cardBackground);
        detailsPaneRelLayout.addView(aboutWebView);

        return detailsPaneRelLayout;
    }

    @Override
    public void processButtonTouch(String buttonType) {
    }

    @Override
    public void onResume() {
        Log.d("BRIDENO","LVAAboutTabPlain onResume");
        super.onResume();
        // The first resume forces one refresh. If that refresh sends this same instance through
        // onPause and onResume, the pause keeps TAB_REFRESHED and the resume only clears the
        // in-progress flag.
        if (!TAB_REFRESHED && !TAB_IN_MIDDLE_OF_REFRESH){
            TAB_REFRESHED = true;
            TAB_IN_MIDDLE_OF_REFRESH = true;
            FullScreenNavigator.refreshFragment(this);
        }
        else{
            TAB_IN_MIDDLE_OF_REFRESH = false;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // An ordinary pause resets TAB_REFRESHED, so the next resume triggers another refresh.
        if (! TAB_IN_MIDDLE_OF_REFRESH){
            TAB_REFRESHED = false;
        }



    }

    /**
     * Sets tabNumber, which selects the property map on the next onCreateView.
     */
    public void setPosition(int thisPosition) {
        tabNumber = thisPosition;
    }

    public int getPosition() {
        return tabNumber;
    }
}
