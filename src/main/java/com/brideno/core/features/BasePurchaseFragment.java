/*
 * Shows a full-screen subscription prompt with a feature graphic, a title, a description and
 * login, subscribe and browse buttons, styled from app properties for a dark or light scheme and
 * for whether products are on sale. onCreateView inflates the layout, locks portrait, wires views
 * in initView, fills texts in initData, and registers an unlock receiver unless the BROADCAST
 * argument is true. onDestroyView undoes those steps under the same condition. Subscribe and login
 * open purchase screens through FullScreenNavigator. Close and browse go back and, for a welcome
 * launch, broadcast the unlock action, which the receiver answers by popping every non-video-tab
 * fragment once a customer email exists.
 */
package com.brideno.core.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.List;

public class BasePurchaseFragment extends LVAFragment implements View.OnClickListener {

    /**
     * Argument key: when true, no unlock receiver is registered, and on teardown the login
     * container in the main activity is hidden instead.
     */
    protected static final String BROADCAST = "boardCast";
    private View view;
    protected Button btnLogin,btnBrowse,btnSignUpSubscription;
    protected TextView tvTitle,tvDescription;
    private ImageView ivThumbnailPurchase,ivClose;
    /**
     * Static, so it is shared by every instance of this class: it is true from view creation until
     * view destruction.
     */
    public static boolean isShow = false;
    private UnlockOrLockVideos notificationUnlockVideos;
    private View mainLayout;
    /**
     * Argument key marking a welcome launch. It keeps the browse button visible when there are no
     * products, makes close and browse send the unlock broadcast, and lets back finish the
     * activity while custom terms are not accepted.
     */
    protected static final String WELCOME = "welcome";
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShow = false;
        // Uses the same condition as onCreateView, so the receiver is unregistered exactly when it
        // was registered; with BROADCAST true nothing was registered and only the login container
        // is hidden.
        if(getArguments()!=null) {
            if(!getArguments().getBoolean(BROADCAST)){
                unregisterUnlockOrLockVideos();
            }else {
                LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.INVISIBLE);
            }
        }else {
            unregisterUnlockOrLockVideos();
        }
        // Restores free rotation after the portrait lock set in onCreateView.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase_new, container, false);
        isShow = true;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // initView must run before initData, since initData writes into the views that initView
        // looks up.
        initView();
        initData();

        // The receiver is registered when there are no arguments or when BROADCAST is false.
        if(getArguments()!=null) {
            if(!getArguments().getBoolean(BROADCAST)){
                registerUnlockOrLockVideos();
            }
        }else {
            registerUnlockOrLockVideos();
        }

        return view;
    }
    private void initData() {
        // With no AndroidFeatureGraphic property, falls back to a drawable named image_launch and
        // skips it when getIdentifier returns 0 (not found); otherwise the property value is
        // loaded as an image URL.
        String featureGraphic = LVATabUtilities.appProperties.get("AndroidFeatureGraphic");
        if (featureGraphic == null) {
            int resId = getResources().getIdentifier("image_launch", "drawable", getContext().getPackageName());
            if(resId != 0) {
                Glide.with(LVATabUtilities.context).load(resId).centerCrop().into(ivThumbnailPurchase);
            }
        } else {
            SetUrlImageIntoImageView.setUrlImageInto(ivThumbnailPurchase,featureGraphic);
            Log.d("AndroidFeatureGraphic", "initData: "+featureGraphic);
        }
        // Each text uses its CustomPurchaseScreen1_SubscriptionOnly property when the comparison
        // passes, else a built-in default; the title default appends the AndroidTitle property,
        // and every result goes through getLocalizedString.
        tvTitle.setText(LVATabUtilities.getLocalizedString(
                LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_Text1")!=""
                        ?LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_Text1")
                        : "Start watching "+LVATabUtilities.appProperties.get("AndroidTitle")
        ));
        tvDescription.setText(LVATabUtilities.getLocalizedString(
                LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_Text2")!=""
                        ?LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_Text2")
                        : "Almost there! Start your free trial now and enjoy instant access to everything included in this subscription"));
        btnSignUpSubscription.setText(LVATabUtilities.getLocalizedString(
                LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_SubscribeButtonText")!=""
                        ?LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_SubscribeButtonText")
                        : "Subscribe"));
        btnLogin.setText(LVATabUtilities.getLocalizedString(
                LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_LoginButtonText")!=""
                        ?LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_LoginButtonText")
                        : "Login"));
    }

    private void initView() {
        mainLayout = view.findViewById(R.id.main_constraint);
        /////// button ///////
        ivClose = view.findViewById(R.id.ivClose);
        /////// image ///////
        ivThumbnailPurchase = view.findViewById(R.id.ivThumbnailPurchase);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDescription = view.findViewById(R.id.tvDescription);
        btnSignUpSubscription = view.findViewById(R.id.btnSignUpSubscription);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnBrowse = view.findViewById(R.id.btnBrowse);

        btnBrowse.setText(TextResourceProvider.getLabelBrowseButton());


        ivClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnBrowse.setOnClickListener(this);
        btnSignUpSubscription.setOnClickListener(this);

        // The close icon is tinted gray in both schemes.
        int alphagray = Color.parseColor("#7e7e7e");
        ivClose.setColorFilter(alphagray);
        GradientDrawable shapeBrowse;
        // A missing ColorScheme counts as Light, and only the exact value Dark selects the dark
        // branch: Dark gives a #141414 background with white text and white-bordered buttons,
        // anything else black text and black borders on the layout's own background.
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme")!=null?LVATabUtilities.appProperties.get("ColorScheme"):"Light";
        if(colorScheme.equals("Dark")){
            shapeBrowse = getBorderButton("#ffffff");
            mainLayout.setBackgroundColor(Color.parseColor("#141414"));
            btnLogin.setTextColor(Color.parseColor("#ffffff"));
            btnBrowse.setTextColor(Color.parseColor("#ffffff"));
            tvTitle.setTextColor(Color.parseColor("#ffffff"));
            tvDescription.setTextColor(Color.parseColor("#ffffff"));
        }else {
            shapeBrowse = getBorderButton("#000000");
            btnLogin.setTextColor(Color.parseColor("#000000"));
            btnBrowse.setTextColor(Color.parseColor("#000000"));
            tvTitle.setTextColor(Color.parseColor("#000000"));
            tvDescription.setTextColor(Color.parseColor("#000000"));
        }

        //set button base present
        if(Utilities.appHasProductsAvailableForSale()) {
            // With products on sale, subscribe gets the highlight fill and the other two buttons
            // share one outlined shape.
            btnSignUpSubscription.setBackground(getGradientButtonBackground());
            btnSignUpSubscription.setTextColor(Color.parseColor("#FFFFFF"));
            btnBrowse.setBackground(shapeBrowse);
            btnLogin.setBackground(shapeBrowse);
        }else {
            // With no products, subscribe is hidden and login takes the highlight fill with white
            // text; browse stays only for a welcome launch (WELCOME true), and a missing argument
            // bundle also hides it.
            btnSignUpSubscription.setVisibility(View.GONE);
            btnBrowse.setBackground(shapeBrowse);
            btnLogin.setBackground(getGradientButtonBackground());
            btnLogin.setTextColor(Color.parseColor("#FFFFFF"));
            if(getArguments() == null || !getArguments().getBoolean(WELCOME)){
                btnBrowse.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                // When terms screens are allowed the host activity handles back, otherwise the
                // navigator pops; either way reloadData then broadcasts unlock for a welcome
                // launch.
                if (ConditionUsingFeature.allowUseTermsScreen()) {
                    getActivity().onBackPressed();
                } else {
                    FullScreenNavigator.back();
                }
                reloadData();
                break;
            case R.id.btnLogin:
                loginScreen();
                break;
            case R.id.btnSignUpSubscription:
                goToPurchase();
                break;
            case R.id.btnBrowse:
                if(ConditionUsingFeature.allowUseTermsScreen()){
                    // Opens the terms screen tagged with this class name; accepting pops it, and
                    // declining takes no action here.
                    FullScreenNavigator.open(TermsScreen.newInstanceCloseOne(new ListenerTermActions() {
                        @Override
                        public void onClickAccept(String message) {
                            FullScreenNavigator.back();
                        }

                        @Override
                        public void onClickDecline(String message) {

                        }
                    },getClass().getName()),"TermsScreen");
                }else {
                    FullScreenNavigator.back();
                }
                reloadData();
                break;
        }
    }

    /**
     * Builds a PurchaseScreen2 with its button colour from HighlightHEX and white button text;
     * ColorScheme Dark gives a #141414 background with white text, otherwise a white background
     * with black text.
     */
    protected void goToPurchase() {
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        PurchaseScreen2 purchaseScreen2 = new PurchaseScreen2();
        purchaseScreen2.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        purchaseScreen2.buttonFontHEX = Color.parseColor("#FFFFFF");
        purchaseScreen2.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.parseColor("#FFFFFF");
        purchaseScreen2.textHEX = colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
        // The screen's video id, the attached Video's id and its key in
        // LVATabUtilities.vidAppVideos are all -1111, so the three must be kept in step.
        purchaseScreen2.setVideoId("-1111");

        Video video = new Video();
        video.setVideoId("-1111");
        video.setTitle("This video is part of a subscription");
        purchaseScreen2.video = video;
        LVATabUtilities.vidAppVideos.put("-1111", video);
        FullScreenNavigator.open(purchaseScreen2, "PurchaseScreen");
    }

    /**
     * Sends the com.brideno.core.UNLOCKVIDEOS broadcast only for a welcome launch; with no
     * arguments, or with WELCOME false, it does nothing.
     */
    private void reloadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isWelcome = bundle.getBoolean(WELCOME);
            if (isWelcome) {
                Intent intent = new Intent();
                intent.setAction("com.brideno.core.UNLOCKVIDEOS");
                LVATabUtilities.context.sendBroadcast(intent);
            }
        }
    }

    protected void loginScreen() {
        // Unlike goToPurchase, the dark choice here comes from GetPropertiesApp.isDark rather than
        // the ColorScheme property; the screen is flagged to show its login view.
        boolean isDark = GetPropertiesApp.isDark;
        PurchaseScreen purchaseScreen = new PurchaseScreen();
        purchaseScreen.setShowLoginScreen(true);
        purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        purchaseScreen.buttonFontHEX = Color.parseColor("#FFFFFF");
        purchaseScreen.backgroundHEX = isDark ? Color.parseColor("#141414") : Color.parseColor("#FFFFFF");
        purchaseScreen.textHEX = isDark ? Color.parseColor("#FFFFFF") : Color.BLACK;
        Video video = new Video();
        video.setVideoId("-1111");
        video.setTitle("This video is part of a subscription");
        purchaseScreen.video = video;
        purchaseScreen.setVideoId("-1111");
        LVATabUtilities.vidAppVideos.put("-1111", video);
        FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
    }
    public GradientDrawable getGradientButtonBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Builds a rounded rectangle filled with HighlightHEX. If that property is missing,
        // "#null" fails to parse, and the IllegalArgumentException falls back to red, as any
        // malformed value does.
        shape.setCornerRadius(10);
        try {
            shape.setColor(Color.parseColor("#"+ LVATabUtilities.appProperties.get("HighlightHEX")));
        }catch (IllegalArgumentException e){
            shape.setColor(Color.RED);
        }
        return shape;
    }
    public GradientDrawable getBorderButton(String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(10);
        // Outline only: a 5px stroke in the given colour with no fill, so the background shows
        // through; Color.parseColor throws on a malformed colour string.
        shape.setStroke(5, Color.parseColor(color));
        return shape;
    }

    ///////////////////// register and unregister Broadcast //////////////////////////////
    /**
     * Register and Unregister BroadcastReceiver on fragment life cycles
     */
    public void registerUnlockOrLockVideos() {
        // The receiver object is created once and kept, so unregisterUnlockOrLockVideos removes
        // the same instance that was registered.
        if (notificationUnlockVideos == null)
            notificationUnlockVideos = new UnlockOrLockVideos();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");
        getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    public void unregisterUnlockOrLockVideos() {
        if (notificationUnlockVideos != null) {
            getContext().unregisterReceiver(notificationUnlockVideos);
        }
    }

    /**
     * Unlock Videos in list Video Tab
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when a customer email is stored (non-null and non-empty); without one the
            // broadcast is ignored.
            String email = Utilities.getCustomerEmail();
            if (email != null && !email.equals("")) {
                List<Fragment> list = FullScreenNavigator.getFragments();
                if (list != null && list.size() > 0) {
                    // Each fragment that is not a CollectionOrVideoTab is removed from the
                    // navigator and followed by one back step, leaving video tabs in place.
                    for (Fragment fragment : list) {
                        if (!(fragment instanceof CollectionOrVideoTab)) {
                            FullScreenNavigator.removeFragment(fragment);
                            FullScreenNavigator.back();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A welcome launch whose custom terms are not yet accepted finishes the whole activity and
        // returns true to mark back as handled; in every other case false lets normal back
        // handling go on.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isWelcome = bundle.getBoolean(WELCOME);
            if (isWelcome && !SharedPreferences.isCustomTermsAccepted()) {
                getActivity().finish();
                return true;
            }
        }
        return false;
    }
}
