/*
 * Shows a create-account prompt with the launch image, a title naming the app, and two buttons:
 * create account and login. Each button opens a PurchaseScreen in the matching mode through
 * FullScreenNavigator. onCreateView locks portrait and registers the unlock receiver, then
 * initView wires and colours the views and initData fills them. onDestroyView always unregisters
 * that receiver and restores free rotation. The receiver answers the com.brideno.core.UNLOCKVIDEOS
 * broadcast by popping every non-video-tab fragment once a customer email exists.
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
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.util.List;

public class CreateAccountFragment extends LVAFragment implements View.OnClickListener{

    /**
     * Argument key under which newInstance stores the page number.
     */
    private static final String POSITION = "position";
    private View view,mainLayout;
    private Button btnLogin,btnCreateAccount;
    private TextView tvTitle,tvDescription;
    private ImageView ivThumbnailPurchase;
    /**
     * Static, so shared by all instances: it is true while a view of this fragment exists.
     */
    public static boolean isShow = false;
    private UnlockOrLockVideos notificationUnlockVideos;

    /**
     * Factory that puts the page number in the argument bundle, so fragments made here always have
     * arguments.
     */
    public static CreateAccountFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(POSITION,page);
        CreateAccountFragment fragment = new CreateAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShow = false;
        // Registration in onCreateView is unconditional, so unregistering here is unconditional
        // too.
        unregisterUnlockOrLockVideos();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase_create_account, container, false);
        isShow = true;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The receiver is registered before the views exist; its handler only touches the
        // navigator, not these views.
        registerUnlockOrLockVideos();
        initView();
        initData();
        return view;
    }
    private void initData() {

        // The image comes only from the image_launch drawable; when getIdentifier returns 0 (none
        // found), the image view keeps whatever the layout set.
        int resId = getResources().getIdentifier("image_launch", "drawable", getContext().getPackageName());
        if(resId != 0) {
            Glide.with(LVATabUtilities.context).load(resId).centerCrop().into(ivThumbnailPurchase);
        }
        // Appends the AppTitle value read from the AndroidTitle property; unlike the base prompt,
        // this text is not localized.
        tvTitle.setText("Create account for "+LVATabUtilities.appProperties.get("AndroidTitle"));
    }

    private void initView() {
        mainLayout = view.findViewById(R.id.main_constraint);
        /////// image ///////
        ivThumbnailPurchase = view.findViewById(R.id.ivThumbnailPurchase);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDescription = view.findViewById(R.id.tvDescription);
        btnCreateAccount = view.findViewById(R.id.btnCreateAccount);
        btnLogin = view.findViewById(R.id.btnLogin);

        btnCreateAccount.setOnClickListener(this);
        btnLogin.setOnClickListener(this);


        int alphagray = Color.parseColor("#7e7e7e");
        GradientDrawable shapeOutline;
        // A missing ColorScheme counts as Light. Create-account text stays white in both schemes
        // because the button carries the highlight fill, while login, title and description use
        // white on #141414 for Dark and black for anything else.
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme")!=null?LVATabUtilities.appProperties.get("ColorScheme"):"Light";
        if(colorScheme.equals("Dark")){
            shapeOutline = getBorderButton("#ffffff");
            mainLayout.setBackgroundColor(Color.parseColor("#141414"));
            btnLogin.setTextColor(Color.parseColor("#ffffff"));
            btnCreateAccount.setTextColor(Color.parseColor("#ffffff"));
            tvTitle.setTextColor(Color.parseColor("#ffffff"));
            tvDescription.setTextColor(Color.parseColor("#ffffff"));
        }else {
            shapeOutline = getBorderButton("#000000");
            btnLogin.setTextColor(Color.parseColor("#000000"));
            btnCreateAccount.setTextColor(Color.parseColor("#ffffff"));
            tvTitle.setTextColor(Color.parseColor("#000000"));
            tvDescription.setTextColor(Color.parseColor("#000000"));
        }

        //set button base present
        setGradientColor();
        // Login uses the outline shape from the scheme branch; create account already got its fill
        // from setGradientColor.
        btnLogin.setBackground(shapeOutline);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                getActivity().onBackPressed();
                break;
            case R.id.btnLogin:
                loginScreen();
                break;

            // Builds a PurchaseScreen flagged for account creation, coloured from HighlightHEX and
            // ColorScheme in the same way as loginScreen, and opens it full-screen.
            case R.id.btnCreateAccount:
                String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
                PurchaseScreen purchaseScreen = new PurchaseScreen();
                purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                purchaseScreen.buttonFontHEX = Color.parseColor("#FFFFFF");
                purchaseScreen.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.parseColor("#FFFFFF");
                purchaseScreen.textHEX = colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
                // The screen id, the Video id and the vidAppVideos key are all -1111, so they stay
                // in step.
                purchaseScreen.setVideoId("-1111");
                purchaseScreen.setShowAccountCreationScreen(true);
                Video video = new Video();
                video.setVideoId("-1111");
                video.setTitle("This video is part of a subscription");
                purchaseScreen.video = video;
                LVATabUtilities.vidAppVideos.put("-1111", video);
                FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
                break;
        }
    }

    /**
     * Same setup as the create-account case, except that the screen is flagged for login instead
     * of account creation.
     */
    private void loginScreen() {
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        PurchaseScreen purchaseScreen = new PurchaseScreen();
        purchaseScreen.setShowLoginScreen(true);
        purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        purchaseScreen.buttonFontHEX = Color.parseColor("#FFFFFF");
        purchaseScreen.backgroundHEX = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.parseColor("#FFFFFF");
        purchaseScreen.textHEX = colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
        Video video = new Video();
        video.setVideoId("-1111");
        video.setTitle("This video is part of a subscription");
        purchaseScreen.video = video;
        purchaseScreen.setVideoId("-1111");
        LVATabUtilities.vidAppVideos.put("-1111", video);

        FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
    }
    /**
     * Applies the highlight fill directly to the create-account button. A missing or malformed
     * HighlightHEX falls back to red.
     */
    public void setGradientColor() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(10);
        try {
            shape.setColor(Color.parseColor("#"+ LVATabUtilities.appProperties.get("HighlightHEX")));
        }catch (IllegalArgumentException e){
            shape.setColor(Color.RED);
        }
        btnCreateAccount.setBackground(shape);
    }
    public GradientDrawable getBorderButton(String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(10);
        // Outline-only rounded rectangle: a 5px stroke in the given colour with no fill.
        shape.setStroke(5, Color.parseColor(color));
        return shape;
    }

    ///////////////////// register and unregister Broadcast //////////////////////////////
    /**
     * Register and Unregister BroadcastReceiver on fragment life cycles
     */
    public void registerUnlockOrLockVideos() {
        // The receiver instance is created once and kept, so unregisterUnlockOrLockVideos removes
        // the object that was registered.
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
            // Does nothing without a stored customer email (null or empty).
            String email = Utilities.getCustomerEmail();
            if (email != null && !email.equals("")) {
                List<Fragment> list = FullScreenNavigator.getFragments();
                if (list != null && list.size() > 0) {
                    // Every fragment other than a CollectionOrVideoTab is removed and followed by
                    // one navigator back step.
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

}
