/*
 * Shows the purchase options for one video as a list of tappable rows, and sends a tap either to
 * the store purchase flow or to account sign-up. The host must call setVideo, setColorHex and
 * setListener before the view is created: onCreateView reads the video and colors, and the sign-in
 * and sign-up links go through the listener. onCreateView picks the row shade from the ColorScheme
 * property. setUpPurchaseFragment then builds one row per bundle product via createItemPurchase,
 * placing subscriptions before one-time products. A row tap calls purchaseProduct, which records
 * the product id in shared static state before launching the purchase or the sign-up screen.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

import java.util.ArrayList;

public class PurchaseScreen2ChildFragment extends LVAFragment {
    /**
     * Request code that onActivityResult compares against to recognise a result carrying an
     * account name.
     */
    private static final int REQUEST_CODE_EMAIL = 1;
    private Video video;
    private PurchaseScreenInterface listener;
    /**
     * Background color for every purchase row. It stays 0, fully transparent, until onCreateView
     * sets it from the color scheme, so rows must be built after that.
     */
    private int colorItemPurchase = 0;
    private int backgroundHEX;
    private int buttonHEX;
    private int buttonFontHEX;
    private int textHEX;

    public void setListener(PurchaseScreenInterface listener) {
        this.listener = listener;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Colors are packed ARGB ints applied as given. If this is never called before onCreateView,
     * all four stay 0, which is fully transparent.
     */
    public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        this.buttonHEX = buttonHEX;
        this.buttonFontHEX = buttonFontHEX;
        this.backgroundHEX = backgroundHEX;
        this.textHEX = textHEX;

    }

    /**
     * These pixel sizes are recomputed from the screen density on every setUpPurchaseFragment
     * call.
     */
    private int cornerRadius;

    private int buttonCornerRadius;

    private int closeButtonWidth;

    private int detailsButtonWidth;

    private int buttonMargin, buttonPadding;

    private int layoutMargin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("PurchaseScreen", "PurchaseScreen2ChildFragment onCreateView");
        if (video == null) {
            // No video to show: restart the main activity with a cleared cache
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);
            // The launch intent is taken before finish so the same intent restarts the activity,
            // and a plain inflated layout is still returned so the fragment has a view.
            Intent i = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(i);
            return v;
        }
        // Resize lets the window shrink for the keyboard while this screen shows; onDestroyView
        // puts back ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Defaults to Light when the property is missing. Any value other than exactly Light, such
        // as Dark, gives dark rows (#222222).
        String mode = "Light";
        if (LVATabUtilities.appProperties.get("ColorScheme") != null)
            mode = LVATabUtilities.appProperties.get("ColorScheme");


        if (mode != null && !mode.equals("Light")) {
            colorItemPurchase = Color.parseColor("#222222");
        } else {
            colorItemPurchase = Color.parseColor("#F5F5F5");
        }
        return setUpPurchaseFragment(inflater, container);
    }

    @Override
    public void onDestroyView() {
        // Restores pan mode before the view is torn down, undoing the resize mode set in
        // onCreateView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) { // Builds the list of purchase options


        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int width = screenSize[0];
        int height = screenSize[1];


        // The int cast converts dp to pixels by truncation, e.g. 7 dp at density 2.625 gives
        // 18.375, stored as 18.
        cornerRadius = (int) (7 * LVATabUtilities.getScreenDensity());
        buttonCornerRadius = (int) (4 * LVATabUtilities.getScreenDensity());

        closeButtonWidth = (int) (40 * LVATabUtilities.getScreenDensity());
        detailsButtonWidth = (int) (40 * LVATabUtilities.getScreenDensity());
        buttonMargin = (int) (2 * LVATabUtilities.getScreenDensity());
        buttonPadding = (int) (8 * LVATabUtilities.getScreenDensity());

        layoutMargin = LVATabUtilities.dpToPx(15);


        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_child_content, container, false);

        LinearLayout llPurchasebutton = (LinearLayout) v.findViewById(R.id.ll_purchase_button);


        TextView tvTitle = (TextView) v.findViewById(R.id.text_video_title);

        TextView tvDescription = (TextView) v.findViewById(R.id.text_purchase_description);

        final TextView tvPrivacy = (TextView) v.findViewById(R.id.text_purchase_privacy);

        TextView tvLogin = (TextView) v.findViewById(R.id.text_purchase_login);


        // The 15 dp side padding applies only while no bundle rows are built; it is cleared once
        // rows are added.
        llPurchasebutton.setPadding(layoutMargin, 0, layoutMargin, 0);

        tvTitle.setText(video.getTitle());
        tvTitle.setTextColor(this.textHEX);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the title is inset by twice the details button width on each side, e.g.
            // 160 px per side at density 2.0.
            tvTitle.setPadding(detailsButtonWidth * 2, 0, detailsButtonWidth * 2, 0);
        }

        tvDescription.setTextColor(this.textHEX);
        tvDescription.setText(LVATabUtilities.getLocalizedString("Which option would you like to purchase?"));


        tvPrivacy.setTextColor(this.textHEX);
        // Only an empty string or 0 for DownloadsAvailable gives the stream-only text. A missing
        // property or any other value, such as 1, gives the stream-and-download text.
        if (LVATabUtilities.appProperties.get("DownloadsAvailable") != null && (LVATabUtilities.appProperties.get("DownloadsAvailable").equals("") || LVATabUtilities.appProperties.get("DownloadsAvailable").equals("0"))) {
            tvPrivacy.setText(LVATabUtilities.getLocalizedString("Once purchased, this video will be available to stream to any Android device."));
        } else {
            tvPrivacy.setText(LVATabUtilities.getLocalizedString("Once purchased, this video will be available to stream and download to any Android device."));

        }


        // matches needs the whole data source string to equal one of the two names, so a value
        // such as MemberPressX does not match.
        if (LVATabUtilities.getDataSource().matches("MemberPress|Pivotshare")) {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setTextColor(this.textHEX);
            tvLogin.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? <u>Sign in.</u>")));
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginScreen();
                }
            });
        }

        // Discover if the video has any rental or bundle options

        Boolean rentalOptionsAvailable = Utilities.rentalOptionsForProductID(video.getProductId()).size() > 0;

        SharedPreferences settings = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
        Boolean alreadyMadePurchaseForThisAccount = settings.getBoolean("AlreadyMadeAPurchase", false);

        Boolean availablePackages = Utilities.videoBundleOptions(video.getVideoId()).size() > 0;

        ArrayList<View> nonSubscriptionItems = new ArrayList<>();
        if (availablePackages) {

            // availablePackages has already confirmed at least one entry, so index 0 below exists.
            // A list whose first id is empty builds no rows at all.
            String[] bundleOptions = Utilities.videoBundleOptions(video.getVideoId()).toArray(new String[Utilities.videoBundleOptions(video.getVideoId()).size()]);
            Boolean browseButtonCreated = true;

            Boolean containsSubscription = false;
            // onlySubscriptions stays true only while every product seen so far is a subscription. After the
            // loop, the headline is the subscription-only text if all products are subscriptions,
            // and the mixed text if there is at least one of each.
            Boolean onlySubscriptions = true;

            if (!(bundleOptions[0].equals(""))) {

                // Rows carry their own vertical margins and full width, so the list's side padding
                // is dropped.
                llPurchasebutton.setPadding(0, 0, 0, 0);
                for (int i = 0; i < bundleOptions.length; i++) {

                    // Each id must resolve to a Product. A subscription row shows its display
                    // text, a trial note in brackets unless the trial is 0, and the product name
                    // in small type on a second line, all as HTML.
                    Product product = LVATabUtilities.getProduct(bundleOptions[i]);
                    String buttonText = "";

                    if (product.getProductType().equals("subscription")) {

                        buttonText = LVATabUtilities.getLocalizedString(product.getSubscriptionDisplay());
                        if (!(product.getSubscriptionTrial().equals("0"))) {
                            buttonText += " (" + LVATabUtilities.getLocalizedString(product.getTrialDisplay()) + ")";
                        }
                        buttonText += "<br /><small>" + product.getDisplayName() + "</small>";
                        containsSubscription = true;
                    } else {
                        buttonText = product.getDisplayName();
                        onlySubscriptions = false;
                    }


                    // The lowercased id is captured per row, so each click handler buys its own
                    // product.
                    final String parentProductID = bundleOptions[i].toLowerCase();

                    final View item = createItemPurchase(buttonText, product.getPrice());

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            purchaseProduct(parentProductID);
                        }
                    });

                    // Subscriptions go into the list at once, while other products wait in
                    // nonSubscriptionItems. This way every subscription appears above every
                    // one-time product, whatever the bundle order.
                    if (product.getProductType().equals("subscription")) {
                        llPurchasebutton.addView(item);
                    } else {
                        nonSubscriptionItems.add(item);
                    }

                    try {

                        // Runs on every pass, so the last pass decides. For options [monthly
                        // subscription, single video], the first pass sets Subscribe now and the
                        // second switches to the mixed text. A list with no subscriptions keeps
                        // the video title and the default question. %@ is replaced by the
                        // localized AndroidTitle. Any exception here is swallowed, leaving the
                        // previous text.
                        if (containsSubscription && onlySubscriptions) {
                            tvTitle.setText(LVATabUtilities.getLocalizedString((LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text1") != "") ? LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text1") : "Subscribe now"));
                            tvDescription.setText(LVATabUtilities.getLocalizedString((LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text2") != "") ? LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text2") : "For unlimited access to the %@ vid-app.").replace("%@", LVATabUtilities.getLocalizedString(LVATabUtilities.appProperties.get("AndroidTitle"))));
                        } else if (containsSubscription) {
                            tvTitle.setText(LVATabUtilities.getLocalizedString("Subscribe or Purchase"));
                            tvDescription.setText(LVATabUtilities.getLocalizedString("This video can be purchased or unlocked as part of a subscription bundle."));
                        }
                    }catch (Exception ex){
                    }

                }
            }
        }

        //add other layout which is not a subscription
        for (View item : nonSubscriptionItems) {
            llPurchasebutton.addView(item);
        }

        // The sign-in link is made visible and wired here for every data source, after the rows
        // are in place.
        tvLogin.setVisibility(View.VISIBLE);
        tvLogin.setTextColor(this.textHEX);
        tvLogin.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? <u>Sign in.</u>")));
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginScreen();
            }
        });

        // setting background colors
        v.setBackgroundColor(this.backgroundHEX);

        return v;
    }

    /**
     * Forwards to the host and does nothing when no listener has been set.
     */
    public void showLoginScreen() {
        if (listener != null)
            listener.showLoginScreen();
    }

    /**
     * Reached from purchaseProduct when no email is known; it does nothing without a listener.
     */
    public void showAccountCreationScreen() {
        if (listener != null)
            listener.showSignUpScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - "+requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - "+REQUEST_CODE_EMAIL);
        // A null intent throws inside the try and the exception is only printed, so that result is
        // ignored.
        if (requestCode == REQUEST_CODE_EMAIL) {
            try {
                Log.e("BRIDENO", "ACCOUNT NAME RETURNED - "+intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void purchaseProduct(String productBeingPurchased) {
        Log.e("BRIDENO", "Purchase product!");
        // The id is stored before branching, so it is set even when the user is sent to sign-up
        // first.
        LVATabUtilities.productBeingPurchased = productBeingPurchased;
        if (LVATabUtilities.iabHelper != null)
            LVATabUtilities.iabHelper.flagEndAsync();



        // Sign-up is shown only when both the stored customer email and the in-memory user email
        // are empty. If either is set, the purchase flow launches directly.
        if (Utilities.getCustomerEmail().equals("") && LVATabUtilities.userEmailAddress.equals("")) {
            showAccountCreationScreen();
        } else {
            Utilities.launchPurchaseFlow(productBeingPurchased);
        }
    }

    public View createItemPurchase(String title, String idPrice) {

        // The price id is itself passed through localization. When the result is empty, the
        // layout's own price text is left in place.
        String price = LVATabUtilities.getLocalizedString(idPrice);

        // The row is inflated without a parent, so the root's XML layout params are dropped; the
        // params set below replace them.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase,null);
        itemView.setBackgroundColor(colorItemPurchase);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        tvContent.setTextColor(textHEX);

        ImageView ivPurchase = (ImageView) itemView.findViewById(R.id.iv_purchase);

        // A round background sized to closeButtonWidth, filled with the button color, with the
        // icon tinted white over it.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicWidth(closeButtonWidth);
        circle.getPaint().setColor(buttonHEX);

        ivPurchase.setBackground(circle);

        ivPurchase.setColorFilter(Color.parseColor("#ffffff"));

        TextView textPrice = (TextView) itemView.findViewById(R.id.tv_price);
        // A 55 dp minimum width gives short prices the same column width across rows.
        textPrice.setMinWidth(LVATabUtilities.dpToPx(55));
        textPrice.setTextColor(buttonHEX);

        tvContent.setText(Html.fromHtml(title));
        if (!TextUtils.isEmpty(price)) {
            textPrice.setText(price);
        }

        Log.e("BRIDENO", "Buy Parent Button Text - " + title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 5 dp above and below each row separates the stacked rows.
        layoutParams.setMargins(0,LVATabUtilities.dpToPx(5),0,LVATabUtilities.dpToPx(5));

        itemView.setLayoutParams(layoutParams);

        return itemView;
    }

}
