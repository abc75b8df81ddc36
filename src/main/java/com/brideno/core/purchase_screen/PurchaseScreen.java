/*
 * A full-screen purchase overlay for one video. onCreateView looks up the Video for videoId in
 * LVATabUtilities.vidAppVideos. setUpPurchaseFragment then builds a rounded card with a thumbnail
 * and a close button, and places a PurchaseScreenChildFragment in fl_purchase_child_content,
 * configured with the colours, the video and the login or sign-up flags. As that child's
 * PurchaseScreenInterface listener, it swaps in login or sign-up children tagged
 * "PurchaseScreenChildFragmentLoginOrSignUp" on the child back stack. Close, back and exit pop
 * that child first when it is added. setVideoId, the colour fields and the show flags are read
 * while the view is built, so they must be set before the view is created. The window resizes for
 * the keyboard while the view exists and returns to pan mode in onDestroyView.
 */
package com.brideno.core.purchase_screen;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.masterproject.LoginScreen;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.makeramen.roundedimageview.RoundedImageView;

public class PurchaseScreen extends LVAFragment implements PurchaseScreenInterface {
    public String videoId;
    /**
     * Colour ints passed to every child and used for the card and close button. Unset fields stay
     * 0, which draws as fully transparent.
     */
    public int backgroundHEX, buttonHEX, buttonFontHEX, textHEX;
    public Video video;
    /**
     * These flags only affect the first child added in setUpPurchaseFragment. Later swaps set
     * their own flag directly.
     */
    private Boolean showLoginScreen = false;
    private Boolean showAccountCreationScreen = false;

    public void setShowLoginScreen(Boolean show) {
        showLoginScreen = show;
    }

    public void setShowAccountCreationScreen(Boolean show) {
        showAccountCreationScreen = show;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public static String nameBeforeRefresh = "";
    public static String emailBeforeRefresh = "";
    public static String passwordBeforeRefresh = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resize mode lets the card shrink above the soft keyboard. onDestroyView restores pan
        // mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Log.e("PurchaseScreen", "PurchaseScreen onCreateView");
        // If videoId has no entry in the map, video is null and is passed to the child as is.
        video = LVATabUtilities.vidAppVideos.get(videoId);

        String colorScheme = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        Color.parseColor(colorScheme == null || colorScheme.equals("Light") ? "#F5F5F5" : "#222222");

        return setUpPurchaseFragment(inflater, container);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.e("BRIDENO", "LVATabUtilities.getDeviceSizeCategory(LVATabUtilities.mainActivity) - " + LVATabUtilities.getDeviceSizeCategory());

    }

    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
        // getScreenSize gives width then height. largest and smallest make the size checks below
        // independent of orientation.
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        int largest = Math.max(screenHeight, screenWidth);
        int smallest = Math.min(screenHeight, screenWidth);

        // Sizes in dp are converted to pixels by screen density. For example, at density 2.0 the
        // radius is 14, the close button is 80 and the padding is 16 pixels.
        int borderRadius = (int) (7 * LVATabUtilities.getScreenDensity());
        int buttonSize = (int) (40 * LVATabUtilities.getScreenDensity());
        int padding = (int) (8 * LVATabUtilities.getScreenDensity());
        int margin = LVATabUtilities.dpToPx(15);

        ViewGroup fragment = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_screen, container, false);

        RelativeLayout fullScreenRelativeLayout = (RelativeLayout) fragment.findViewById(R.id.fullScreenRL);

        RelativeLayout parentLayout = (RelativeLayout) fragment.findViewById(R.id.rlParent);
        // add padding onto the relative layout to allow for any properties displayed in the tab bar

        RelativeLayout relativeLayoutWithBottomPadding = (RelativeLayout) fragment.findViewById(R.id.relativeLayoutWithBottomPadding);


        // The top padding of half the button size leaves room for the close button overlapping the
        // card's top edge. The bottom padding keeps the card clear of the tab bar.
        relativeLayoutWithBottomPadding.setPadding(0, buttonSize / 2, 0, LVATabUtilities.getTabBarHeight());

        LinearLayout childContainer = (LinearLayout) fragment.findViewById(R.id.mainRL);
        fullScreenRelativeLayout.setBackgroundColor(Color.parseColor("#CC000000"));

        RoundedImageView thumbnail = (RoundedImageView) fragment.findViewById(R.id.thumbnail);

        try {
            // The app's feature graphic is preferred. Otherwise the bundled "image_launch"
            // drawable is looked up by name, and getIdentifier yields 0 if that drawable is
            // absent.
            String thumbnailUrl = GetPropertiesApp.getAndroidFeatureGraphicImage();
            if (thumbnailUrl != null) {
                showImageItem(thumbnailUrl, 0, thumbnail);
            } else {
                int imageResource = LVATabUtilities.mainActivity.getResources().getIdentifier("image_launch", "drawable", LVATabUtilities.context.getPackageName());
                showImageItem(null, imageResource, thumbnail);
            }

            // Only the top two corners are rounded, matching the top of the card.
            thumbnail.setCornerRadius(borderRadius, borderRadius, 0, 0);
        } catch (NullPointerException e) {
            Log.e("BRIDENO", "No thumbnail for this purchase fragment.");
            e.printStackTrace();
        }

        // The card background uses the same radius as the thumbnail corners, so both curves line
        // up.
        PaintDrawable background = new PaintDrawable(backgroundHEX);
        background.setCornerRadius(borderRadius);
        childContainer.setBackground(background);

        // Use child fragment

        PurchaseScreenChildFragment childFragment = new PurchaseScreenChildFragment();
        childFragment.setListener(this);
        childFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        childFragment.setVideo(video);
        childFragment.setShowLogin(showLoginScreen);
        childFragment.setShowAccountCreation(showAccountCreationScreen);

        FragmentTransaction transaction;
        // A null fragment manager or transaction is ignored, which leaves the content frame empty.
        try {
            transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fl_purchase_child_content, childFragment).commit();
        } catch (NullPointerException ex) {
        }


        // Portrait tests the short side and landscape tests the long side against 500dp. For
        // example, 1080x1920 at density 3 in portrait gives 360dp, so the card gets 15dp margins;
        // 1600x2560 at density 2 gives 800dp, so the card is fixed at 400dp wide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // Portrait

            if ((smallest / LVATabUtilities.getScreenDensity()) > 500) {
                Log.e("BRIDENO", "Greater than 300dp!");
                parentLayout.getLayoutParams().width = (int) (400 * LVATabUtilities.getScreenDensity());
            } else {
                Log.e("BRIDENO", "Smaller than 300dp!");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
                params.setMargins(margin, margin, margin, margin);
            }
        } else { // Landscape
            // Landscape drops the thumbnail to save vertical space.
            thumbnail.setVisibility(View.GONE);

            if ((largest / LVATabUtilities.getScreenDensity()) > 500) {
                Log.e("BRIDENO", "Greater than 300dp!");
                parentLayout.getLayoutParams().width = (int) (400 * LVATabUtilities.getScreenDensity());
            } else {
                Log.e("BRIDENO", "Smaller than 300dp!");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
                params.setMargins(margin, margin, margin, margin);
            }
        }


        childContainer.setPadding(0, 0, 0, (int) (20 * LVATabUtilities.getScreenDensity()));
        fullScreenRelativeLayout.setPadding(padding, padding, padding, padding);

        ImageButton closeButton = (ImageButton) fragment.findViewById(R.id.closeButton);
        // The close button is a buttonSize square with a right margin of one buttonSize, on an
        // oval in the button colour.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        params.width = buttonSize;
        params.height = buttonSize;
        params.setMargins(0, 0, buttonSize, 0);

        closeButton.requestFocus();

        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicWidth(buttonSize);
        shape.getPaint().setColor(buttonHEX);


        closeButton.setBackground(shape);
        closeButton.setColorFilter(Color.WHITE);


        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // One third of the button size is used as padding on each side of the icon. For example,
        // 80 px gives 26 px, leaving a 28 px icon area.
        int innerPadding = buttonSize / 3;


        closeButton.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        closeButton.setImageResource(R.drawable.delete_filled);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BRIDENO", "Closing purchase fragment!");
                // A login or sign-up child is popped first, then the activity handles back. Both
                // run on one click.
                if (isFragmentChildLoginOrSignUpAdded()) {
                    getChildFragmentManager().popBackStack();
                }
                LVATabUtilities.mainActivity.onBackPressed();
                LVATabUtilities
                        .hideKeyboard();

            }
        });


        // Show terms and conditions screen
        if (ConditionUsingFeature.allowUseTermsScreen()) {
            // When the feature allows it, the terms screen is opened through the navigator each
            // time this view is built.
            FullScreenNavigator.open(TermsScreen.newInstance(Utilities.getListenerTermActions(), getClass().getName()), "TermsScreen");
        }

        return fragment;
    }

    /**
     * The load needs the view's measured width. An unmeasured view defers itself to the next
     * pre-draw pass.
     */
    public void showImageItem(final String thumbUrl, final int imgResource, final RoundedImageView imgView) {
        if (imgView.getWidth() == 0) {
            // wait until the view is measured, then retry
            imgView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself before retrying, so it fires only once
                            // per deferral. By then the width is normally non-zero, and the method
                            // goes to the load branch.
                            imgView.getViewTreeObserver().removeOnPreDrawListener(this);
                            showImageItem(thumbUrl, imgResource, imgView);
                            return true;
                        }
                    });
        } else {
            // The target just sets the loaded drawable. The size comes from override, with the
            // view's width and the original height, rather than from getSize.
            BaseTarget glideTarget = new BaseTarget<GlideDrawable>() {

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    imgView.setImageDrawable(resource);
                }

                @Override
                public void getSize(SizeReadyCallback cb) {

                }
            };
            if (thumbUrl != null) {
                Glide.with(LVATabUtilities.context)
                        .load(thumbUrl)
                        .fitCenter()
                        .override(imgView.getWidth(), Target.SIZE_ORIGINAL)
                        .into(glideTarget);
            } else {
                // Only the bundled drawable fallback switches the view to CENTER_CROP. Remote
                // images keep the view's existing scale type.
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(LVATabUtilities.context)
                        .load(imgResource)
                        .fitCenter()
                        .override(imgView.getWidth(), Target.SIZE_ORIGINAL)
                        .into(glideTarget);

            }
        }

    }

    /**
     * This tag is used only by showLoginScreen and showSignUpScreen. A true result therefore means
     * one of those swaps is currently on the child back stack.
     */
    private boolean isFragmentChildLoginOrSignUpAdded() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp");

        if (fragment == null) return false;

        return fragment.isAdded();
    }


    /**
     * This replaces the current child with a login child, using slide animations. addToBackStack
     * lets popBackStack restore the previous child.
     */
    @Override
    public void showLoginScreen() {
        PurchaseScreenChildFragment childFragment = new PurchaseScreenChildFragment();
        childFragment.setListener(this);
        childFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        childFragment.setVideo(video);
        childFragment.setShowLogin(true);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fl_purchase_child_content, childFragment, "PurchaseScreenChildFragmentLoginOrSignUp")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Same as showLoginScreen, but the new child is set to show account creation.
     */
    @Override
    public void showSignUpScreen() {
        PurchaseScreenChildFragment childFragment = new PurchaseScreenChildFragment();
        childFragment.setListener(this);
        childFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        childFragment.setVideo(video);
        childFragment.setShowAccountCreation(true);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fl_purchase_child_content, childFragment, "PurchaseScreenChildFragmentLoginOrSignUp")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void returnToAppAfterPurchaseComplete() {
        // Marks the user as email-logged-in in LoginScreen before the shared completion routine
        // runs.
        LoginScreen.isEmailLoggedIn = true;
        Utilities.returnToAppAfterPurchaseComplete();

        LVATabUtilities
                .hideKeyboard();
    }

    @Override
    public void reloadCurrentScreen() {
        // The navigator refreshes this fragment, which rebuilds it with the current field values.
        FullScreenNavigator.refreshFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        // This always reports the event as handled. It pops a login or sign-up child if one is
        // added; otherwise it calls FullScreenNavigator.back() twice.
        if (isFragmentChildLoginOrSignUpAdded()) {
            getChildFragmentManager().popBackStack();
        } else {
            FullScreenNavigator.back();
            FullScreenNavigator.back();
        }

        return true;
    }

    public void exit() {
        // When the navigator's current fragment is of this class, it goes back twice through the
        // navigator. Otherwise it pops any login or sign-up child and hands back to the activity.
        if (FullScreenNavigator.isTypeCurrentFragmentInstanceof(getClass())) {
            FullScreenNavigator.back();
            FullScreenNavigator.back();
        } else {
            if (isFragmentChildLoginOrSignUpAdded()) {
                getChildFragmentManager().popBackStack();
            }
            LVATabUtilities.mainActivity.onBackPressed();
            LVATabUtilities
                    .hideKeyboard();
        }
    }

}
