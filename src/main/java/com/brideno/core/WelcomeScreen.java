/*
 * Builds a portrait welcome screen whose colours, texts and header image all come from app
 * properties. onCreateView derives the highlight and description colours, then setUpDetailScreen
 * inflates the layout, fills it and wires its controls. When the user is not logged in at that
 * point, the register and sign-in controls each build a purchase screen themed from the same
 * properties, register a Video under a fixed id in vidAppVideos, and open it full screen. onResume
 * closes the screen by a back press once the user is logged in, so coming back from a successful
 * sign-in leaves it.
 */
package com.brideno.core;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class WelcomeScreen extends LVAFragment{
    /**
     * Starts true and is cleared at the end of the first onResume.
     */
    private boolean isFirst = true;
    /**
     * Highlight colour with its alpha byte replaced; set in onCreateView.
     */
    int colorHex;
    /**
     * Description colours: black on white unless ColorScheme is exactly "Dark", which gives white
     * on #101010.
     */
    public int descriptionFontHEX;
    public int descriptionBackgroundHEX;
    private ViewGroup fullScreenPreview;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {

        // When the superclass gives no animation, the nextAnim resource is loaded instead; a
        // nextAnim of 0 means none, so null is returned.
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);

        if (a == null && nextAnim != 0) {
            a = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        // A listener is attached only to enter animations, and all its callbacks are empty.
        if (a != null && enter) {
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        };
        return a;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait, either way up as the sensor reports.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("BRIDENO", "WelcomeScreen onCreateView");
        // HighlightHEX must be six or eight hex digits without '#'; anything else, including a
        // missing value, makes parseColor throw IllegalArgumentException.
        String highlightHEX = LVATabUtilities.appProperties.get("HighlightHEX");
        colorHex = Color.parseColor("#" + highlightHEX);
        int alphaValue = 187;
        // Keeps the RGB bits and sets alpha to 187 (0xBB): highlight "FF0000" gives 0xFFFF0000,
        // then (187 << 24) | 0xFF0000 = 0xBBFF0000, about 73% opaque.
        colorHex =  (alphaValue << 24) | (colorHex & 0x00ffffff);
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        // ColorScheme must be present, since equals is called on it.
        descriptionBackgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#101010") : Color.WHITE;
        descriptionFontHEX = !colorScheme.equals("Dark") ? Color.BLACK : Color.WHITE;
        return setUpDetailScreen(inflater,container);
    }

    public ViewGroup setUpDetailScreen(LayoutInflater inflater, ViewGroup container){
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int width = screenSize[0];
        int height = screenSize[1];
        int maxSize = Math.max(height, width);
        int minSize = Math.min(height, width);

        fullScreenPreview = (ViewGroup) inflater.inflate(R.layout.layout_welcome_screen, container, false);
        TextView tvDescriptionShort   = (TextView)fullScreenPreview.findViewById(R.id.tv_description_short);
        TextView tvDescriptionLong   = (TextView)fullScreenPreview.findViewById(R.id.tv_description_long);
        ImageView imageView   = (ImageView)fullScreenPreview.findViewById(R.id.nav_bar_title_image);
        ImageView ivClose   = (ImageView)fullScreenPreview.findViewById(R.id.ivClose);
        Button btRegister   = (Button)fullScreenPreview.findViewById(R.id.bt_register);
        TextView tvSignin   = (TextView)fullScreenPreview.findViewById(R.id.tv_sign_in);
        LinearLayout navHeader   = (LinearLayout)fullScreenPreview.findViewById(R.id.nav_header);
        // Both description properties must be present, since toString is called on the looked-up
        // value.
        String descriptionShort = LVATabUtilities.appProperties.get("description_short").toString();
        String descriptionLong = LVATabUtilities.appProperties.get("description_long").toString();
        navHeader.setBackgroundColor(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX")));
        // A non-empty NavBarTitleImage value is loaded by Glide; otherwise the drawable named
        // image_launch is looked up by name, and getIdentifier yields 0 if no such drawable
        // exists.
        if(LVATabUtilities.appProperties.get("NavBarTitleImage") != null
                && !LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")){
            Log.e("BRIDENO", "NavBarTitleImage is - " + LVATabUtilities.appProperties.get("NavBarTitleImage"));
            Glide.with(LVATabUtilities.context).load(LVATabUtilities.appProperties.get("NavBarTitleImage")).fitCenter().into(imageView);
        } else {
            int id =LVATabUtilities.mainActivity.getResources().getIdentifier("image_launch", "drawable", LVATabUtilities.context.getPackageName());
            Glide.with(LVATabUtilities.context).load(id).fitCenter().into(imageView);
        }
        tvDescriptionLong.setText(descriptionLong);
        tvDescriptionShort.setText(descriptionShort);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing behaves exactly like the system back button.
                LVATabUtilities.mainActivity.onBackPressed();
            }
        });

        // The listeners are set only if the user is logged out when the view is built; otherwise
        // tapping register or sign-in does nothing.
        if(!LVATabUtilities.isPivotshareUserLoggedIn()) {
            btRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The scheme is read again on every tap, so the purchase screen follows the
                    // current property value.
                    String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");

                    // open registration screen
                    PurchaseScreen2 purchaseScreen = new PurchaseScreen2();
                    // The purchase button uses the fully opaque highlight, not the alpha-reduced
                    // colorHex.
                    purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                    purchaseScreen.buttonFontHEX = Color.WHITE;
                    purchaseScreen.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE;
                    purchaseScreen.textHEX = !colorScheme.equals("Dark") ? Color.BLACK : Color.WHITE;
                    // The same id goes on the screen, the Video and the vidAppVideos key, so the
                    // purchase screen and the shared map refer to one entry.
                    purchaseScreen.setVideoId("-1111");
                    Video video = new Video();
                    video.setVideoId("-1111");
                    video.setTitle("This video is part of a subscription");
                    purchaseScreen.video = video;
                    LVATabUtilities.vidAppVideos.put("-1111", video);
                    FullScreenNavigator.open(purchaseScreen,"PurchaseScreen");
                }
            });

            tvSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");

                    // open sign-in screen
                    PurchaseScreen purchaseScreen = new PurchaseScreen();
                    purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                    purchaseScreen.buttonFontHEX = Color.WHITE;
                    purchaseScreen.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE;
                    purchaseScreen.textHEX = !colorScheme.equals("Dark") ? Color.BLACK : Color.WHITE;
                    purchaseScreen.setShowLoginScreen(true);
                    Video video = new Video();
                    video.setVideoId("-1111");
                    video.setTitle("This video is part of a subscription");
                    purchaseScreen.video = video;
                    purchaseScreen.setVideoId("-1111");
                    LVATabUtilities.vidAppVideos.put("-1111", video);
                    FullScreenNavigator.open(purchaseScreen,"PurchaseScreen");
                }
            });
        }
        return fullScreenPreview;
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs when the purchase screen closes and this fragment shows again, which
        // is how a completed sign-in dismisses it.
        if (LVATabUtilities.isPivotshareUserLoggedIn()) {
            // already logged in, leave the welcome screen
            LVATabUtilities.mainActivity.onBackPressed();
        }
        isFirst = false;


    }
    private void finishScreen(){
        FullScreenNavigator.removeFragment(this);
    }
}
