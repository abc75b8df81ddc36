/*
 * Shows a purchase card over a translucent dark backdrop and hosts the purchase steps as child
 * fragments inside it. The card, close button and thumbnail are sized from the screen density and
 * orientation. The base child goes into fl_purchase_child_content first; showLoginScreen and
 * showSignUpScreen swap in login or sign-up children under one shared tag. Close, back and exit
 * check that tag to pop one child level before leaving the screen. The color ints and videoId must
 * be set before onCreateView, because the view build reads them and passes them, with this
 * fragment as listener, to every child.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class PurchaseScreen2 extends LVAFragment implements PurchaseScreenInterface {

    public static String Vidapp_User_Active = "vidapp_user_active";
    public static String newVidappCustomerId = "";
    /**
     * onActivityResult only reads an account name from the result Intent when the request code
     * equals this value.
     */
    private final static int REQUEST_CODE_EMAIL = 1;

    /**
     * Pixel sizes derived from dp in setUpPurchaseFragment, e.g. closeButtonWidth is 40dp, which
     * is 105px at density 2.625.
     */
    private int closeButtonWidth;
    private int buttonMargin, buttonPadding;
    private int cornerRadius;
    private int detailsButtonWidth;
    private int layoutMargin;
    private int buttonCornerRadius;

    /**
     * ARGB color ints used for the card background and close button and handed to each child; left
     * unset they stay 0, which is fully transparent.
     */
    public int buttonHEX, buttonFontHEX, backgroundHEX, textHEX;
    public Video video;
    public String videoId;

    public Boolean showLogin = false;
    public Boolean showAccountCreation = false;
    public Boolean waitingForPurchaseQueryToReturn = false;

    public String getVideoId(){
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e("BRIDENO", "PurchaseScreen2 onCreateView");

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens; onDestroyView puts back
        // ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // videoId must be set before this runs; the looked-up Video is passed unchanged to every
        // child fragment.
        video = LVATabUtilities.vidAppVideos.get(videoId);

        return setUpPurchaseFragment(inflater, container);
    }

    @Override
    public void onDestroyView() {
        // Restores the pan mode before the view is torn down, so the activity is not left in
        // resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    /**
     * Builds the whole card: dp-based sizes, thumbnail, base child fragment, orientation-dependent
     * width, then the close button, and opens the terms screen when that feature is on.
     */
    public ViewGroup setUpPurchaseFragment(final LayoutInflater inflater, final ViewGroup container) {

        Log.e("BRIDENO", "PurchaseScreen2 setUpPurchaseScreen");

        // Index 0 is the width and index 1 the height in pixels; the larger and smaller sides pick
        // the card width below.
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);

        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        int largestSide = Math.max(screenHeight, screenWidth);
        int smallestSide = Math.min(screenHeight, screenWidth);

        // Casting truncates, so 7dp at density 2.625 is 18.375, stored as 18px.
        cornerRadius = (int) (7 * LVATabUtilities.getScreenDensity());

        buttonCornerRadius = (int) (4 * LVATabUtilities.getScreenDensity());


        closeButtonWidth = (int) (40 * LVATabUtilities.getScreenDensity());
        detailsButtonWidth = closeButtonWidth;

        buttonMargin = (int) (2 * LVATabUtilities.getScreenDensity());

        buttonPadding = (int) (8 * LVATabUtilities.getScreenDensity());

        layoutMargin = LVATabUtilities.dpToPx(15);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_screen, container, false);

        RelativeLayout fullScreenPurchaseLayout = rootView.findViewById(R.id.fullScreenRL);

        RelativeLayout purchaseScreenLayout = rootView.findViewById(R.id.rlParent);

        RelativeLayout relativeLayoutWithBottomPadding = rootView.findViewById(R.id.relativeLayoutWithBottomPadding);

        LinearLayout linearLayoutWithAllSubViews = rootView.findViewById(R.id.mainRL);

        // The bottom padding keeps the card above the tab bar; the top padding is half the close
        // button, e.g. 52px when the button is 105px.
        int bottomPadding = LVATabUtilities.getTabBarHeight();
        int topPadding = closeButtonWidth/2;
        relativeLayoutWithBottomPadding.setPadding(0, topPadding, 0, bottomPadding);

        // An alpha of CC is 204 of 255, about 80% opaque black.
        String transparentHexColor = "#CC000000";
        fullScreenPurchaseLayout.setBackgroundColor(Color.parseColor(transparentHexColor));

        RoundedImageView thumbnail = rootView.findViewById(R.id.thumbnail);

        // When this is null, the drawable named image_launch is loaded instead; getIdentifier
        // returns 0 if no such drawable exists.
        String thumbnailUrl = GetPropertiesApp.getAndroidFeatureGraphicImage();

        // A NullPointerException while loading the thumbnail is logged and the card is built
        // without it.
        try {
            if (thumbnailUrl != null){

                Log.e("BRIDENO", "Thumbnail URI - " + thumbnailUrl);

                showImageItem(thumbnailUrl, 0, thumbnail);

            } else {

                final int fallbackImageId = LVATabUtilities.mainActivity.getResources().getIdentifier("image_launch", "drawable", LVATabUtilities.context.getPackageName());

                showImageItem(null, fallbackImageId, thumbnail);
            }
            // Only the two top corners are rounded, so the image fits the card's rounded top edge.
            thumbnail.setCornerRadius(cornerRadius, cornerRadius, 0, 0);

        } catch (NullPointerException e){
            Log.e("BRIDENO", "No thumbnail for this purchase fragment.");
            e.printStackTrace();
        }

        // define a drawable
        final PaintDrawable cardBackground = new PaintDrawable(backgroundHEX);
        cardBackground.setCornerRadius(cornerRadius);

        linearLayoutWithAllSubViews.setBackground(cardBackground);

        // The base child is added without a tag or back stack entry, so popping a login or sign-up
        // child returns to it.
        PurchaseScreen2ChildFragment ps2Child = new PurchaseScreen2ChildFragment();
        ps2Child.setListener(this);

        ps2Child.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        ps2Child.setVideo(video);

        // A NullPointerException during this transaction is ignored, which leaves the child
        // container empty.
        try {

            getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_purchase_child_content, ps2Child)
                .commit();

        } catch (NullPointerException e) {
        }

        int orientation = getResources().getConfiguration().orientation;

        // Any orientation other than portrait takes the landscape branch and hides the thumbnail.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Compares the side in dp (pixels divided by density) against 500, e.g. 1080 / 2.625 is
            // about 411. Above that the card is fixed at 400dp (1050px at 2.625); otherwise it gets a
            // 15dp margin on every side.
            if ((smallestSide / LVATabUtilities.getScreenDensity()) > 500) {

                Log.e("BRIDENO", "Greater than 300dp!");

                purchaseScreenLayout.getLayoutParams().width = (int) (400 * LVATabUtilities.getScreenDensity());


            } else {

                Log.e("BRIDENO", "Smaller than 300dp!");

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) purchaseScreenLayout.getLayoutParams();
                lp.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);

            }
        } else {
            thumbnail.setVisibility(View.GONE);

            // Landscape compares the larger side, e.g. 2340 / 2.625 is about 891, above 500, so
            // the card is fixed at 400dp.
            if ((largestSide / LVATabUtilities.getScreenDensity()) > 500) {

                Log.e("BRIDENO", "Greater than 300dp!");

                purchaseScreenLayout.getLayoutParams().width = (int) (400 * LVATabUtilities.getScreenDensity());


            } else {

                Log.e("BRIDENO", "Smaller than 300dp!");

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) purchaseScreenLayout.getLayoutParams();
                lp.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);

            }
        }

        // 20dp of space under the child content, inside the card.
        linearLayoutWithAllSubViews.setPadding(0, 0, 0, (int) (20 * LVATabUtilities.getScreenDensity()));

        fullScreenPurchaseLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        ImageButton closeButton = rootView.findViewById(R.id.closeButton);

        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonLayoutParams.width = closeButtonWidth;
        closeButtonLayoutParams.height = closeButtonWidth;
        // The right margin equals the button width, 40dp.
        closeButtonLayoutParams.setMargins(0, 0, closeButtonWidth, 0);

        closeButton.requestFocus();

        // Load Close button image
        ShapeDrawable closeButtonShape = new ShapeDrawable(new OvalShape());
        closeButtonShape.setIntrinsicWidth(closeButtonWidth);
        closeButtonShape.getPaint().setColor(buttonHEX);
        closeButton.setBackground(closeButtonShape);

        closeButton.setColorFilter(Color.WHITE);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A third of the width on each side leaves the middle third for the icon, e.g. 105 / 3 =
        // 35px.
        int closeButtonPadding = closeButtonWidth / 3;

        closeButton.setPadding(closeButtonPadding,closeButtonPadding,closeButtonPadding,closeButtonPadding);


        closeButton.setImageResource(R.drawable.delete_filled);

        //Close button function
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("BRIDENO", "Closing purchase fragment!");

                if(isFragmentChildLoginOrSignUpAdded()){
                    getChildFragmentManager().popBackStack();
                }

                LVATabUtilities.mainActivity.onBackPressed();
                LVATabUtilities.hideKeyboard();
            }
        });

        // When the feature allows it, the terms screen opens full screen as soon as this view is
        // built.
        if (ConditionUsingFeature.allowUseTermsScreen()){

            FullScreenNavigator.open(TermsScreen.newInstance(Utilities.getListenerTermActions(),getClass().getName()), "TermsScreen");

        }

        return rootView;
    }


    /**
     * Only logs the returned account name; nothing else is done with the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + PurchaseScreen2.REQUEST_CODE_EMAIL);
        if (requestCode == PurchaseScreen2.REQUEST_CODE_EMAIL) {
            try {
                // A null Intent throws here and is caught below, so a cancelled result only prints
                // a stack trace.
                String ownerAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + ownerAccountName);
            } catch (Exception e) {
                try {
                    e.printStackTrace();

                } catch (Exception z) {
                    z.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads a URL, or a drawable id when the URL is null, into the thumbnail, sized to the
     * thumbnail's measured width.
     */
    public void showImageItem(final String thumbnailUrl, final int fallbackImageId, final RoundedImageView thumbnail) {
        ViewTreeObserver vto = thumbnail.getViewTreeObserver();

        // Wait for layout so the image can be sized to the view's width
        if (thumbnail.getWidth() == 0) {

            ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    thumbnail.getViewTreeObserver().removeOnPreDrawListener(this);

                    showImageItem(thumbnailUrl, fallbackImageId, thumbnail);

                    return true;
                }
            };

            vto.addOnPreDrawListener(onPreDrawListener);
        } else {

            // Sets the drawable directly on the view; getSize is left empty because override below
            // gives the request its size.
            BaseTarget<GlideDrawable> target = new BaseTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    thumbnail.setImageDrawable(glideDrawable);
                }

                @Override
                public void getSize(SizeReadyCallback sizeReadyCallback) {

                }
            };

            if (thumbnailUrl!=null){
                Glide.with(LVATabUtilities.context)
                        .load(thumbnailUrl)
                        .fitCenter()
                        .override(thumbnail.getWidth(),Target.SIZE_ORIGINAL)
                        .into(target);
            } else {
                // Only the fallback image switches the view to CENTER_CROP.
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(LVATabUtilities.context)
                        .load(fallbackImageId)
                        .fitCenter()
                        .override(thumbnail.getWidth(),Target.SIZE_ORIGINAL)
                        .into(target);
            }
        }
    }

    @Override
    public void reloadCurrentScreen() {

    }

    /**
     * Login and sign-up share one tag, so this is true when either is found and currently added.
     */
    private boolean isFragmentChildLoginOrSignUpAdded(){
        Fragment fChildLoginOrSignUp = getChildFragmentManager().findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp");

        if (fChildLoginOrSignUp == null) return false;

        return fChildLoginOrSignUp.isAdded();
    }

    /**
     * Slides the login child in over the current child; the back stack entry lets popBackStack
     * return to the previous child with the reverse animation.
     */
    @Override
    public void showLoginScreen() {
        PurchaseScreen2LoginFragment ps2LoginFragment = new PurchaseScreen2LoginFragment();
        ps2LoginFragment.setListener(this);

        ps2LoginFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        ps2LoginFragment.setVideo(video);

        try {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.fl_purchase_child_content, ps2LoginFragment, "PurchaseScreenChildFragmentLoginOrSignUp")
                    .addToBackStack(null)
                    .commit();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Same transaction as showLoginScreen with the sign-up child, under the same tag, so one check
     * covers both.
     */
    @Override
    public void showSignUpScreen() {
        PurchaseScreen2SignUpFragment signUpFragment = new PurchaseScreen2SignUpFragment();
        signUpFragment.setListener(this);

        signUpFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        signUpFragment.setVideo(video);

        try {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.fl_purchase_child_content, signUpFragment, "PurchaseScreenChildFragmentLoginOrSignUp")
                    .addToBackStack(null)
                    .commit();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Sets the shared email-login flag before handing off to the shared completion routine.
     */
    @Override
    public void returnToAppAfterPurchaseComplete() {
        LoginScreen.isEmailLoggedIn = true;
        Utilities.returnToAppAfterPurchaseComplete();
        LVATabUtilities.hideKeyboard();
    }

    /**
     * Pops one child level when login or sign-up is showing, otherwise steps the full-screen
     * navigator back twice; returning true reports the press as handled in both cases.
     */
    @Override
    public boolean onBackPressed() {
        if (isFragmentChildLoginOrSignUpAdded()){
            getChildFragmentManager().popBackStack();
        }else {
            FullScreenNavigator.back();
            FullScreenNavigator.back();
        }
        return true;
    }

    /**
     * When the navigator's current fragment is of this class, steps it back twice; otherwise pops
     * any login or sign-up child and goes back through the activity.
     */
    public void exit(){

        if (FullScreenNavigator.isTypeCurrentFragmentInstanceof(this.getClass())){
            FullScreenNavigator.back();
            FullScreenNavigator.back();
        }else {
            if (isFragmentChildLoginOrSignUpAdded()) getChildFragmentManager().popBackStack();
            LVATabUtilities.mainActivity.onBackPressed();
            LVATabUtilities.hideKeyboard();
        }
    }

}
