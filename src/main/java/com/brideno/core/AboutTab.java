/*
 * Builds an About screen for one tab: an optional round main image, a card holding the HTML
 * description in a WebView, and a row of social media buttons. onCreateView first sizes the image
 * and the buttons, then sets the margin fields, and createDetailsPane reads those fields to place
 * the card and the text, so that order must hold. The image is centred on the card's top edge, and
 * the button row's centre is placed on the card's top or bottom edge. A static flag shared by all
 * instances hides the image after any load error, and flags in onResume and onPause force one
 * refresh per resume.
 */
package com.brideno.core;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.helper.SignInState;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brideno.helper.Config;

/**
 * Set tabId before the view is created, because onCreateView looks up the Tab by it and fills the
 * layout fields below for createDetailsPane to read.
 */
public class AboutTab extends LVAFragment implements LVAButtonTouchHandlerInterface {

    private String aboutVideo;
    public String tabId;
    private Tab tab;
    private int horizontalMargin;
    private int topMargin;
    private int bottomMargin;
    /**
     * These two flags let onResume refresh the fragment only once; see onResume and onPause.
     */
    private boolean tabRefreshed;
    private boolean tabInMiddleOfRefresh = false;
    /**
     * Diameter in pixels of the round main image, or 0 when no image is shown; the button sizing,
     * the margins and createDetailsPane all read it.
     */
    private int mainImageHeight = 0;
    private int socialMediaButtonHeight = 0;
    /**
     * Static, so one failed image load hides the main image for every AboutTab in the process;
     * nothing in this class resets it.
     */
    private static Boolean errorShowingMainImageSoDontShow = false;
    private boolean isBottomMargin = true;

    public void setBottomMargin(boolean isBottomMargins) {
        this.isBottomMargin = isBottomMargins;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout aboutSmall;

        Log.d("BRIDENO", "AboutTab onCreateView");

        // The image branch below checks tab for null, but the social button step and
        // createDetailsPane expect the tab to be found.
        tab = LVATabUtilities.vidAppTabs.get(tabId);

        int[] screenSize;

        screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);

        int screenWidth = screenSize[0],
                screenHeight = screenSize[1];

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        aboutSmall = (FrameLayout) inflater.inflate(R.layout.fragment_about_plain_small, container, false);

        final ImageView mainImage = (ImageView) aboutSmall.findViewById(R.id.mainImage);
        final ViewGroup detailsPane = (ViewGroup) aboutSmall.findViewById(R.id.detailsPane);

        // The image is shown only when the tab has a non-empty MainImage property and no earlier
        // load has failed.
        if (tab!=null && tab.getProperties() != null && tab.getProperties().get("MainImage")!=null && !tab.getProperties().get("MainImage").equals("") && !errorShowingMainImageSoDontShow) {

            // Sizes are in pixels: 75 dp on the small, normal and undefined categories and 100 dp
            // otherwise, for example 225 px at density 3.0 on a normal device.
            if (LVATabUtilities.getDeviceSizeCategory()=="small" || LVATabUtilities.getDeviceSizeCategory()=="normal" || LVATabUtilities.getDeviceSizeCategory()=="undefined") {
                mainImageHeight = (int) (75 * LVATabUtilities.getScreenDensity());
            } else {
                mainImageHeight = (int) (100 * LVATabUtilities.getScreenDensity());
            }

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);

            // horizontalMargin is assigned further down, so here it still holds the value from an
            // earlier onCreateView on this instance, or 0 the first time. Example: width 1080,
            // image 225 and margin 0 give (540 - 0 - 112) / 4.2 = 101.9, which the cast makes 101.
            socialMediaButtonHeight = (int) ((screenWidth / 2 - horizontalMargin - (mainImageHeight / 2)) / 4.2);

            Log.e("BRIDENO", "socialMediaButtonHeight 1 - " +socialMediaButtonHeight);
            Log.e("BRIDENO", "socialMediaButtonHeight 2 - " +mainImageHeight/2);

            // Caps a button at half the image diameter, which is 112 in the example, so 101 stays.
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, mainImageHeight/2);

            mainImage.getLayoutParams().width = mainImageHeight;
            mainImage.getLayoutParams().height = mainImageHeight;

            RoundedImageView roundedImage;
            roundedImage = (RoundedImageView) mainImage;
            // A corner radius equal to the diameter, together with setOval, gives a circle with a
            // one-dp gray border.
            roundedImage.setCornerRadius(mainImageHeight);
            roundedImage.setOval(true);
            roundedImage.setBorderWidth(1f * LVATabUtilities.getScreenDensity());
            roundedImage.setBorderColor((Color.GRAY));

            // The listener reacts only to failure; returning false from both callbacks lets Glide
            // carry on with its default handling.
            Glide.with(LVATabUtilities.context)
                    .load(Config.url("http://cdn.example/" + tab.getAppId() + "/images/" + tab.getProperties().get("MainImage")))
                    .fitCenter()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Sets the shared flag and refreshes the tab, so the rebuilt view
                            // takes the no-image branch. The position string is parsed and reduced
                            // by one for the refresh index, so a non-numeric position throws
                            // NumberFormatException.
                            errorShowingMainImageSoDontShow = true;
                            TabLayoutNavigator.refreshFragment(Integer.parseInt(tab.getPosition()) - 1);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mainImage);

        } else {
            // A zero size collapses the image view, and the margin sums below then add nothing for
            // it.
            mainImageHeight = 0;
            mainImage.getLayoutParams().width = 0;
            mainImage.getLayoutParams().height = 0;

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);

            //There is no MainImage, so the social media buttons need to occupy the full screen width
            socialMediaButtonHeight = ((screenWidth / 2 - horizontalMargin) / 5);

            // Example: width 1080 and margin 30 give (540 - 30) / 5 = 102, which stays because the
            // 40 dp cap is 120 at density 3.0.
            int maxSocialMediaButtonHeight = (int) (40 * LVATabUtilities.getScreenDensity());
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, maxSocialMediaButtonHeight);

        }

        LinearLayout socialButtonsAndAboutVideoLL = (LinearLayout) aboutSmall.findViewById(R.id.socialButtonsAndAboutVideoLL);

        // Uses the same three categories as the image sizing. horizontalMargin is in raw pixels,
        // while the vertical spacing uses dp.
        if (LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined") {

            Log.e("BRIDENO", "Small device.");
            horizontalMargin = 30;
            topMargin = LVATabUtilities.dpToPx(10);
            bottomMargin = 0;


            // In portrait the card's top edge moves down by half the image so that the image can
            // centre on it, and the buttons go to the bottom.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topMargin = topMargin + (mainImageHeight / 2);
                // The row's own bottom margin is this value minus half a button, which puts the
                // row's centre at bottomMargin. Example: 10 dp at density 3.0 is 30; adding 51
                // gives 81, so the row sits 30 px up with its centre at 81.
                bottomMargin = LVATabUtilities.dpToPx(10) + (socialMediaButtonHeight / 2);

                if (isBottomMargin) {
                    bottomMargin = bottomMargin;

                }
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).bottomMargin = bottomMargin - (socialMediaButtonHeight / 2);

            } else {

                // In landscape with an image, the button row goes to the top with its centre on
                // the card's top edge, beside the image.
                if (mainImageHeight > 0) {
                    topMargin = topMargin + (mainImageHeight / 2);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).topMargin = topMargin - (socialMediaButtonHeight / 2);
                } else {
                    // No main image: the buttons sit at the bottom
                    bottomMargin = LVATabUtilities.dpToPx(10) + (socialMediaButtonHeight / 2);

                    if (isBottomMargin) {
                        bottomMargin = bottomMargin;
                    }

                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).bottomMargin = bottomMargin - (socialMediaButtonHeight / 2);
                }

            }

        } else {

            // Large categories use a fixed 20 px top offset instead of dp.
            Log.e("BRIDENO", "Large device.");
            horizontalMargin = 20;

            // With an image, the row is centred on the card's top edge, and the card keeps a plain
            // 10 dp bottom inset.
            if (mainImageHeight > 0) {
                topMargin = 20 + (mainImageHeight / 2);
                bottomMargin = LVATabUtilities.dpToPx(10);

                if (isBottomMargin) {
                    bottomMargin = bottomMargin;
                }

                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).topMargin = topMargin - (socialMediaButtonHeight / 2);
            } else {
                // mainImageHeight is 0 here, so topMargin is just 20.
                topMargin = 20 + (mainImageHeight / 2);
                bottomMargin = LVATabUtilities.dpToPx(10) + (socialMediaButtonHeight / 2);

                if (isBottomMargin) {
                    bottomMargin = bottomMargin;
                }

                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).bottomMargin = bottomMargin - (socialMediaButtonHeight / 2);
            }

        }

        // This must run after the margins are set, because createDetailsPane reads
        // horizontalMargin, topMargin, bottomMargin and mainImageHeight.
        detailsPane.addView(createDetailsPane());

        RelativeLayout socialButtonsRL = (RelativeLayout) aboutSmall.findViewById(R.id.socialButtonsRL);

        if (LVATabUtilities.numberOfSocialMediaButtons(tab.getProperties()) > 0) {

            Log.d("BRIDENO", "Adding social media buttons");

            // The row is 1.5 button heights wide per button, so 4 buttons of 101 px give 606 px.
            // It is shifted right by half the image diameter, which is 0 when there is no image.
            LinearLayout socialButtonLayout = LVATabUtilities.socialMediaButtonLayout(tab.getProperties(), socialMediaButtonHeight);
            ((RelativeLayout.LayoutParams) socialButtonLayout.getLayoutParams()).leftMargin = mainImageHeight/2;
            ((RelativeLayout.LayoutParams) socialButtonLayout.getLayoutParams()).rightMargin = horizontalMargin;
            ((RelativeLayout.LayoutParams) socialButtonLayout.getLayoutParams()).width = (int) (1.5 * LVATabUtilities.numberOfSocialMediaButtons(tab.getProperties()) * socialMediaButtonHeight);

            socialButtonsRL.addView(socialButtonLayout);

        }

        ((RelativeLayout.LayoutParams) mainImage.getLayoutParams()).topMargin = topMargin - (mainImageHeight/2);

        return aboutSmall;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing or empty property, or the literal "No About Video", leaves aboutVideo null.
        String aboutVideoYouTubeId = tab.getProperties().get("AboutVideo");

        if (!TextUtils.isEmpty(aboutVideoYouTubeId) && !aboutVideoYouTubeId.equals("No About Video")) {
            aboutVideo = aboutVideoYouTubeId;
        }

        // Runs once the activity exists; isShowLoginScreen decides whether the tab is locked.
        if (isShowLoginScreen()) {
            TabLayoutNavigator.showLoginScreen(this);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Log.d("BRIDENO", "About Tab Config Changed!");

        // Rebuilding the fragment runs onCreateView again, so the margins and row anchors follow
        // the new orientation.
        FullScreenNavigator.refreshFragment(this);

    }

    /**
     * Touches are ignored on this screen.
     */
    @Override
    public void processButtonTouch(String theTag) {
    }

    @Override
    public boolean isShowLoginScreen() {
        // Returns true only when the user is signed out, the tab exists, its IsMainTab is "1" and
        // its LockedUntilSignIn property is "1". Every other case, including missing properties,
        // returns false.
        if (SignInState.loggedIn() || tab == null || !tab.getIsMainTab().equals("1") || tab.getProperties() == null || tab.getProperties().get("LockedUntilSignIn")==null || !tab.getProperties().get("LockedUntilSignIn").equals("1")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a RelativeLayout holding a background card and a transparent WebView with the
     * AboutDesc HTML; the WebView is drawn over the card because it is added second.
     */
    public View createDetailsPane() {

        int[] screenSize;
        int screenWidth, screenHeight;

        RelativeLayout relativeLayout = new RelativeLayout(LVATabUtilities.mainActivity);

        RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeLayout.setLayoutParams(paramsRL);

        WebView webView = new WebView(LVATabUtilities.mainActivity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setStandardFontFamily("Roboto");

        // AboutDesc must be present, because replace is called on it directly.
        String aboutDescription = tab.getProperties().get("AboutDesc");

        screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);

        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        String sizedDescription;

        // Fill the size placeholders in the HTML description
        if (screenWidth < 1000) {//smallest device

            // Below 1000 px of width, a height of 1280 gives title 90 (from 89.6), body 47 (from
            // 47.36) and image width 110.
            aboutDescription = aboutDescription.replace("htmlTitleTextSize", Integer.toString((int) Math.round(screenHeight * 0.07)));
            aboutDescription = aboutDescription.replace("htmlBodyTextSize", Integer.toString((int) Math.round(screenHeight * 0.037)));
            sizedDescription = aboutDescription.replace("imageWidth", Integer.toString(110));

        } else {

            // At 1000 px or wider, a height of 1920 gives title 240, body 125 (from 124.8) and
            // image width 200.
            aboutDescription = aboutDescription.replace("htmlTitleTextSize", Integer.toString((int) Math.round(screenHeight * 0.125)));
            aboutDescription = aboutDescription.replace("htmlBodyTextSize", Integer.toString((int) Math.round(screenHeight * 0.065)));
            sizedDescription = aboutDescription.replace("imageWidth", Integer.toString(200));

        }

        // Removing this path prefix leaves image references relative, so they resolve against the
        // base URL given to loadDataWithBaseURL.
        String descriptionHtml = sizedDescription.replace("/wp-content/themes/alittlevideostore/uploads/", "");

        int smallestScreenDimension;

        if (LVATabUtilities.getDeviceSizeCategory().equals("small")) {
            smallestScreenDimension = Math.min(screenWidth, screenHeight);
        } else {
            smallestScreenDimension = Math.min(screenWidth, screenHeight);
        }

        SpannableString s = new SpannableString(descriptionHtml);

        Linkify.addLinks(s, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        // Wraps the HTML in a div that uses a font declared by @font-face from the app's raw
        // resources; the base URL is what relative links and images resolve against.
        webView.loadDataWithBaseURL("http://app.example","<style>@font-face {\n" +
                "            font-family: \"LatoRegular\";\n" +
                "            src: url('file:///android_res/raw/latoregular.ttf');\n" +
                "        }\n" +
                "        </style><div style='font-family: \"LatoRegular\"; ' >"+s.toString()+"</div>", "text/html", "UTF-8", null);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the text 20 px inside the card on each side, 10 px below the image's lower edge
        // (topMargin plus half the diameter) and 10 px above bottomMargin.
        webViewParams.setMargins(horizontalMargin + 20, topMargin + (mainImageHeight / 2) + 10, horizontalMargin + 20, bottomMargin + 10);

        webView.setLayoutParams(webViewParams);
        // Transparent, so the card behind shows through.
        webView.setBackgroundColor(0);

        webView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        // With no cache, the page is loaded afresh on each build.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        TextView backgroundView = new TextView(LVATabUtilities.context);

        Drawable background;

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The card's top is at topMargin, where the image centre sits. It ends 5 px below
        // bottomMargin, so a bottom row's centre falls 5 px inside the card.
        backgroundParams.setMargins(horizontalMargin, topMargin, horizontalMargin, bottomMargin-5);

        backgroundView.setLayoutParams(backgroundParams);
        background = new GradientDrawable();
        backgroundView.setBackgroundDrawable(background);
        relativeLayout.addView(backgroundView);

        relativeLayout.addView(webView);

        return relativeLayout;

    }

    @Override
    public void onResume() {

        Log.d("BRIDENO", "AboutTab onResume");

        super.onResume();

        // The first resume refreshes and sets both flags. If the refresh pauses and resumes this
        // fragment, the pause keeps tabRefreshed and the second resume only clears the in-progress
        // flag, so the refresh does not repeat. A later ordinary pause clears tabRefreshed, and
        // the next resume refreshes once more.
        if (!tabRefreshed && !tabInMiddleOfRefresh) {
            tabRefreshed = true;
            tabInMiddleOfRefresh = true;
            FullScreenNavigator.refreshFragment(AboutTab.this);
        } else {
            tabInMiddleOfRefresh = false;
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // A pause caused by the refresh keeps tabRefreshed set; any other pause re-arms the
        // refresh for the next resume.
        if (!tabInMiddleOfRefresh) {
            tabRefreshed = false;
        }
    }

    public String getTabId() {
        return tabId;
    }


    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    /**
     * Only forwards the hint to the superclass.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
