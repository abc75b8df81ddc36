/*
 * Builds a purchase screen for one video in one of three modes: a list of purchase options, a
 * sign-in form, or an account-creation form. The caller sets the video, listener, colours and mode
 * flags through the setters before the view is created. onCreateView then picks a row colour for
 * the theme and calls setUpPurchaseFragment, which builds rows and buttons in code inside a single
 * button container. A tap on a purchase row goes through purchaseProduct, which either starts the
 * purchase flow or asks the listener for the sign-up screen. The forms check their input, copy it
 * into static fields of LVATabUtilities, call the login or purchase helpers and then hand control
 * back through the listener.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.brideno.config.LoginConfig;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * A fragment whose content is built almost entirely in code. Its fields are filled by the setters
 * and by the view factories, and are then read by click handlers that run after the view is built.
 */
public class PurchaseScreenChildFragment extends LVAFragment {



    /**
     * Request code that onActivityResult checks before it copies a returned account name into the
     * email field.
     */
    private static final int REQUEST_CODE_EMAIL = 1;
    /**
     * Must be set before onCreateView. A null video makes onCreateView restart the main activity
     * instead of building the screen.
     */
    private Video video;
    /**
     * Optional. The private navigation helpers do nothing while it is null.
     */
    private PurchaseScreenInterface listener;
    /**
     * Each of these three fields is assigned only when its factory method runs, which depends on
     * LoginConfig for the current mode. Any field that is not required stays null, and the code
     * that reads them must allow for that.
     */
    private EditText emailAddressET;
    private EditText passwordET;
    private EditText nameET;
    /**
     * Mode flags. Both false gives the purchase list. If both are true, the login branch wins
     * because it is checked first.
     */
    private Boolean showLoginScreen = false;
    private  Boolean showAccountCreationScreen = false;
    /**
     * These colour ints are used directly as Android colours. If setColorHex is never called they
     * stay 0, which is fully transparent.
     */
    private int buttonHEX;
    private int buttonFontHEX;
    private int backgroundHEX;
    private int textHEX;
    /**
     * These four pixel sizes are filled in by setUpPurchaseFragment from the screen density.
     * createPurchaseButton and createItemPurchase read them, so the factories give zero-sized
     * shapes if they are called before setup.
     */
    private int buttonCornerRadius;
    private int buttonMargin;
    private int buttonPadding;
    private int closeButtonWidth;
    /**
     * Background for each purchase and form row. onCreateView replaces this initial value with a
     * light or dark grey that depends on the ColorScheme property.
     */
    private int colorItemPurchase = 0x000000;
    public void setListener(PurchaseScreenInterface listener) {
        this.listener = listener;
    }
    public void setVideo(Video video) {
        this.video = video;
    }
    /**
     * Arguments are button, button font, background and text colour, in that order. They are only
     * stored here and are applied when the view is built.
     */
    public void setColorHex(int buttonColor, int buttonFontColor, int backgroundColor, int textColor){
        buttonHEX = buttonColor;
        buttonFontHEX = buttonFontColor;
        backgroundHEX = backgroundColor;
        textHEX = textColor;
    }
    public void setShowLogin(boolean b) {
        this.showLoginScreen = b;
    }
    public void setShowAccountCreation(Boolean b) {
        this.showAccountCreationScreen = b;
    }

    /**
     * True when the fragment was configured for either form mode rather than the purchase list.
     */
    public boolean isFragmentLoginOrSignUpAdded(){

        return showLoginScreen || showAccountCreationScreen;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("PurchaseScreen", "PurchaseScreenChildFragment onCreateView");
        // Without a video there is nothing to show. The main activity's intent is captured before
        // finish() so the same activity can be relaunched, the shared request cache is cleared,
        // and a throwaway layout is returned to satisfy the fragment contract.
        if(video == null) {
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);
    Intent myIntent = LVATabUtilities.mainActivity.getIntent();
    LVATabUtilities.mainActivity.finish();
    LVATabUtilities.volleyCache.clear();
    startActivity(myIntent);
    return view; }
        // The resize mode shrinks the window when the keyboard opens, so the form fields and
        // button stay reachable. onDestroyView switches back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        String colorScheme = "Light";
        // A missing ColorScheme property leaves the default "Light". Any value other than exactly
        // "Light" selects the dark row colour.
        if(LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }
        if(colorScheme == null || colorScheme.equals("Light")) {
            // light theme
            colorItemPurchase = Color.parseColor("#F5F5F5");

        }
        else {
            // Dark theme
            colorItemPurchase = Color.parseColor("#222222");

        }
    ViewGroup view = setUpPurchaseFragment(inflater, container);


        return view;
    }
    @Override
    public void onPause() {


        super.onPause();
}
    @Override
    public void onDestroyView(){
        // Undoes the resize mode set in onCreateView so that other screens get pan behaviour
        // again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    @Override
    public void onResume() {
        Log.e("BRIDENO", "PurchaseFragment onResume");
        super.onResume();

    }

    /**
     * Copies the three fields into static fields on PurchaseScreen so their text survives a screen
     * refresh. The copies run in order: email, name, password. If any field is null, for example
     * nameET in a login form that does not ask for a name, the exception is caught and all three
     * statics are reset to empty, including values already copied.
     */
    public void saveEmailPassword(){
        try {
            PurchaseScreen.emailBeforeRefresh = emailAddressET.getText().toString();
            PurchaseScreen.nameBeforeRefresh = nameET.getText().toString();
            PurchaseScreen.passwordBeforeRefresh = passwordET.getText().toString();
        }catch (Exception e){e.printStackTrace();
            PurchaseScreen.emailBeforeRefresh = "";
            PurchaseScreen.passwordBeforeRefresh = "";
            PurchaseScreen.nameBeforeRefresh = "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)  {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Inflates the content layout and fills it for the current mode. It computes the shared size
     * fields first, then styles the common text views, then branches on showLoginScreen and
     * showAccountCreationScreen. All rows and buttons go into purchaseButtonLL.
     */
    public  ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container){
        // All four density-based sizes are truncated to int. For example, at density 3.0 the max
        // width is 120px, the corner radius 12px, the close width 120px, the margin 6px and the
        // padding 24px.
        int purchaseButtonMaxWidth = (int)(LVATabUtilities.getScreenDensity()*40);
        int purchaseButtonHPadding = LVATabUtilities.dpToPx(15);
        buttonCornerRadius = (int)(LVATabUtilities.getScreenDensity()*4);
        closeButtonWidth = (int)(LVATabUtilities.getScreenDensity()*40);
        buttonMargin = (int)(LVATabUtilities.getScreenDensity()*2);
        buttonPadding = (int)(LVATabUtilities.getScreenDensity()*8);


        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_child_content, container, false);
        LinearLayout purchaseMainLL = (LinearLayout) view.findViewById(R.id.purchase_child_main_ll);
        LinearLayout purchaseButtonLL = (LinearLayout) view.findViewById(R.id.ll_purchase_button);
        TextView purchaseTitle =  (TextView) view.findViewById(R.id.text_video_title);
        TextView purchaseDescription =  (TextView) view.findViewById(R.id.text_purchase_description);
        TextView purchasePrivacy =  (TextView) view.findViewById(R.id.text_purchase_privacy);
        TextView purchaseLogin =  (TextView) view.findViewById(R.id.text_purchase_login);

        purchaseMainLL.setBackgroundColor(backgroundHEX);
        purchaseButtonLL.setPadding(purchaseButtonHPadding, 0, purchaseButtonHPadding, 0);

        purchaseTitle.setTextColor(textHEX);
        purchaseDescription.setTextColor(textHEX);
        purchaseDescription.setText(LVATabUtilities.getLocalizedString("Which option would you like to purchase?"));
        purchasePrivacy.setTextColor(textHEX);
        // A DownloadsAvailable value of "" or "0" selects the stream-only text. A missing property
        // or any other value selects the stream-and-download text.
        if(LVATabUtilities.appProperties.get("DownloadsAvailable") != null){
            if(LVATabUtilities.appProperties.get("DownloadsAvailable").equals("") || LVATabUtilities.appProperties.get("DownloadsAvailable").equals("0")){
                purchasePrivacy.setText(LVATabUtilities.getLocalizedString("Once purchased, this video will be available to stream to any Android device."));
            }
            else {
                // Default.
                purchasePrivacy.setText(LVATabUtilities.getLocalizedString("Once purchased, this video will be available to stream and download to any Android device."));
            }
        }
        else {
            purchasePrivacy.setText(LVATabUtilities.getLocalizedString("Once purchased, this video will be available to stream and download to any Android device."));
        }

        // Truncating the density means 1.5 becomes 1. The form paddings and the account-creation
        // button sizes below are then computed from 1 rather than 1.5.
        int screenDensity = (int)LVATabUtilities.getScreenDensity();

        // If we are in horizontal mode, we pad sides of text


        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Landscape
            purchaseTitle.setPadding(purchaseButtonMaxWidth * 2, 0, purchaseButtonMaxWidth * 2, 0);

        }
        // Purchase-list mode. The title starts as the video title but may be replaced below by a
        // subscription header.
        if(!showLoginScreen && !showAccountCreationScreen) {

        purchaseTitle.setText(video.getTitle());


        // For this one data source the sign-in link is set up here. The same setup is repeated
        // after the product loop for every source, so the link ends up visible in all cases.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") ) {
            purchaseLogin.setVisibility(View.VISIBLE);
            purchaseLogin.setTextColor(textHEX);

            purchaseLogin.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? <u>Sign in.</u>")));
            purchaseLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginScreen();
                }
            });

        }


            boolean alreadyMadeAPurchase = false;
            Log.e("BRIDENO", "Checking purchase options for - " + video.getProductId());
            // The flag comes from the shared preferences file named after the package. In this
            // method it is only logged.
            SharedPreferences prefs = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), LVATabUtilities.context.MODE_PRIVATE);
            alreadyMadeAPurchase = prefs.getBoolean("AlreadyMadeAPurchase", false);
            // videoBundleOptions is called again to build the array below. A non-empty list is
            // what enables the product rows.
            boolean parentProductAvailableForPurchase = (Utilities.videoBundleOptions(video.getVideoId()).size()>0);
            // Non-subscription items are added after all subscription items
            ArrayList<View> iapItems = new ArrayList<View>();
            Log.e("BRIDENO", "alreadyMadeAPurchase - " + alreadyMadeAPurchase);
            Log.e("BRIDENO", "parentProductAvailableForPurchase - " + parentProductAvailableForPurchase);
            Log.e("BRIDENO", "parentProductAvailableForPurchase is - " + parentProductAvailableForPurchase);

            if (parentProductAvailableForPurchase == true) {
                String[] parentProducts = Utilities.videoBundleOptions(video.getVideoId()).toArray(new String[Utilities.videoBundleOptions(video.getVideoId()).size()]);
                Boolean containsSub = false;
                Boolean containsNonSub = false;
                // An empty first entry acts as a "nothing to sell" marker. No rows are added, and
                // the container keeps its side padding.
                if (!parentProducts[0].equals("")) {
                    // We have the parent product, and it should be displayed
                    purchaseButtonLL.setPadding(0,0,0,0);
                    for (int i = 0; i < parentProducts.length; i++) {
                        Log.e("BRIDENO", "parentProducts[" + i + "]");
                        String buyParentButtonText = "";
                        Log.e("BRIDENO", "parentProducts[" + i + "] - " + parentProducts[i]);
                        // The lowercased ID is captured for the click handler and passed to
                        // purchaseProduct. getProduct is called with the ID in its original case.
                        final String parentProductID = parentProducts[i].toLowerCase();
                        Product product = LVATabUtilities.getProduct(parentProducts[i]);
                        // Subscription labels are built as HTML: the localized display text, then
                        // the trial text in parentheses unless the trial value is "0", then the
                        // product name in small type on a new line. For example, trial "0" gives
                        // "display<br /><small>name</small>".
                        if(product.getProductType().equals("subscription")){
                            buyParentButtonText = LVATabUtilities.getLocalizedString(product.getSubscriptionDisplay());
                            if(! product.getSubscriptionTrial().equals("0")) {
                                buyParentButtonText = buyParentButtonText + " ("+LVATabUtilities.getLocalizedString(product.getTrialDisplay())+")";
                            }
                            buyParentButtonText = buyParentButtonText + "<br /><small>"+ product.getDisplayName() + "</small>";
                            containsSub = true;

                        }
                        else {
                            buyParentButtonText = product.getDisplayName();
                            containsNonSub = true;
                        }
                        // createItemPurchase localizes the price and shows it only if the result
                        // is non-empty.
                        View itemParentPurchase = createItemPurchase( buyParentButtonText,  product.getPrice());
                        itemParentPurchase.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                purchaseProduct(parentProductID);
                            }
                        });
                        // Subscription rows are added to the container straight away. Other rows
                        // are held in iapItems and appended after the loop, so subscriptions
                        // always come first on screen.
                        if(product.getProductType().equals("subscription")){
                            purchaseButtonLL.addView((itemParentPurchase));
                        } else {
                            iapItems.add(itemParentPurchase);
                        }
                        // The headers are recalculated on every pass, so the last product decides
                        // them. A list of only subscriptions gets the subscription-only texts, and
                        // a mixed list gets "Subscribe or Purchase". A list with no subscriptions
                        // keeps the video title. Any exception, such as a null property, is
                        // swallowed and leaves the current texts in place.
                        try {
                            if(containsSub && ! containsNonSub) {
                                String header = "Subscribe now";
                                if(LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text1")!= ""){
                                    header = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text1");
                                }
                                header = LVATabUtilities.getLocalizedString(header);
                                purchaseTitle.setText(header);
                                // "%@" is replaced with the localized AndroidTitle property. With
                                // title "X", the default becomes "For unlimited access to the X
                                // vid-app."
                                header = "For unlimited access to the %@ vid-app.";
                                if(LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text2")!= ""){
                                    header = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text2");
                                }
                                header = LVATabUtilities.getLocalizedString(header);
                                header  = header.replace("%@", LVATabUtilities.getLocalizedString(LVATabUtilities.appProperties.get("AndroidTitle")));
                                purchaseDescription.setText(header);
                            } else if(containsSub){

                                purchaseTitle.setText(LVATabUtilities.getLocalizedString("Subscribe or Purchase"));
                                purchaseDescription.setText(LVATabUtilities.getLocalizedString("This video can be purchased or unlocked as part of a subscription bundle."));

                            }
                        } catch (Exception e){}

                    }

                    }

            }
            // Appends the non-subscription rows after every subscription row, in the order the
            // products were listed.
            for(int i = 0; i < iapItems.size(); i++){
               purchaseButtonLL.addView((iapItems.get(i)));
            }

            purchaseLogin.setVisibility(View.VISIBLE);
            purchaseLogin.setTextColor(textHEX);

            purchaseLogin.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? <u>Sign in.</u>")));
            purchaseLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginScreen();
                }
            });


        }

        else if(showLoginScreen){
            Log.e("BRIDENO", "Showing login screen!");
            login(purchaseTitle, purchaseDescription, purchasePrivacy, purchaseLogin, purchaseButtonLL);
        }
        else if(showAccountCreationScreen){
            // Account creation

            if(LVATabUtilities.getAppId().equals("freshbodyfitmind")) {
                purchaseDescription.setText("Please enter your details to create an account.");
            } else {
                purchaseDescription.setText("Please create an account to subscribe.");
            }

            // Padding uses the truncated density. At 3.0 that gives 45px above and 15px below.
            purchaseDescription.setPadding(0, 15 * screenDensity, 0, 5 * screenDensity);
            purchasePrivacy.setVisibility(View.GONE);
            purchaseLogin.setVisibility(View.GONE);
            purchaseTitle.setVisibility(View.GONE);
            View emailView = null;
            View nameView = null;
            View passView = null;
            // Each field is built only when LoginConfig requires it for account creation. Building
            // it also sets the matching EditText field.
            if(LoginConfig.nameRequiredForCreateAccount()){
                nameView = createNameView();
            }
            if(LoginConfig.emailRequiredForCreateAccount()){
                emailView = createEmailView();
            }
            if(LoginConfig.passwordRequiredForCreateAccount()){
                passView = createPasswordView();
            }
            // createPurchaseButton parses its text as HTML and sets LinearLayout.LayoutParams,
            // which the cast further down depends on.
            final TextView purchaseButton = createPurchaseButton("Create Account");

            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("BRIDENO", "Create account! Email is - " + (emailAddressET != null ? emailAddressET.getText().toString() : ""));
                    // Each check uses the same LoginConfig test that decided whether the field was
                    // built, so the EditText it reads is not null there. The email check runs only
                    // if the name check passed, so at most one dialog appears per tap.
                    boolean readyToContinue = true;
                    if(LoginConfig.nameRequiredForCreateAccount()){
                        if(nameET.getText().toString().equals("")){

                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("Please enter your name before proceeding!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            readyToContinue = false;
                        }
                    }
                    if(LoginConfig.emailRequiredForCreateAccount()&&readyToContinue){
                        // The email is trimmed before both the empty test and the validity test.
                        // An address made only of spaces counts as empty.
                        if(emailAddressET.getText().toString().trim().equals("") || !LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())) {

                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle("Please enter a valid email address before proceeding!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            readyToContinue = false;
                        }

                    }
                    // Create account here.
                    if(readyToContinue){
                        if (emailAddressET != null)
                            LVATabUtilities.userEmailAddress = emailAddressET.getText().toString();
                        else
                            LVATabUtilities.userEmailAddress = "";
                        if (nameET != null)
                            LVATabUtilities.userName = nameET.getText().toString();
                        else
                            LVATabUtilities.userName = "";
                        if (passwordET != null) {
                            LVATabUtilities.userPassword = passwordET.getText().toString();
                        }
                        else
                            LVATabUtilities.userPassword = "";
                        // For one app ID, reaching this form with no product in progress creates
                        // the account only. In every other case the purchase flow is launched for
                        // the product that purchaseProduct stored earlier.
                        if(LVATabUtilities.getAppId().equals("freshbodyfitmind") && LVATabUtilities.productBeingPurchased.equals("")) {
                            Log.e("BRIDENO", "Special case - just creating a FBFM account");
                            Utilities.fbfmCreateAccount();
                        }
                        else {
                            Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                        }
                        // The form is replaced by a spinner, and control goes straight back to the
                        // app through the listener. The result of the flow is not awaited here.
                        purchaseButtonLL.removeAllViews();

                        ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
                        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                        purchaseButtonLL.addView(progressBar);
                        returnToAppAfterPurchaseComplete();

                    }
                }
            });
            // The button's height becomes 50 times the truncated density, with a 50x top margin
            // and 20x side margins. At density 2 that is 100px high with a 100px top margin and
            // 40px side margins.
            LinearLayout.LayoutParams purchaseButtonParams = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
            purchaseButtonParams.height = 50 * screenDensity;
            purchaseButtonParams.topMargin = 50 * screenDensity;
            purchaseButtonParams.leftMargin = 20 * screenDensity;
            purchaseButtonParams.rightMargin = 20 * screenDensity;
            purchaseButton.setLayoutParams(purchaseButtonParams);

            // The side padding is removed so the rows span the full width. Fields are added in the
            // order name, email, password, then the button.
            purchaseButtonLL.setPadding(0, 0, 0, 0);
            if (nameView != null)
                purchaseButtonLL.addView(nameView);
            if (emailView != null)
                purchaseButtonLL.addView(emailView);
            if (passView != null)
                purchaseButtonLL.addView(passView);
            purchaseButtonLL.addView(purchaseButton);
        }
        return view;
    }
    /**
     * Inflates one form row and tints its icon with the text colour in SRC_IN mode. The icon keeps
     * its shape but takes textHEX. Each call replaces emailAddressET with the new row's field.
     */
    private View createEmailView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(colorItemPurchase);
        // Thumbnail
        Drawable icon = getResources().getDrawable(R.drawable.signup_email);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(textHEX,
                PorterDuff.Mode.SRC_IN);
        icon.setColorFilter(filter);
        ((ImageView)view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(icon);
        emailAddressET = ((EditText)view.findViewById(R.id.edit_text_content));
        // Combining the text class with the email variation gives an email-style keyboard.
        emailAddressET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailAddressET.setTextColor(textHEX);
        emailAddressET.setHint("Email");
        // Opaque light grey hint.
        emailAddressET.setHintTextColor(0xffcccccc);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows are spaced 5dp above and below, the same as purchase rows.
        params.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(params);

        return view;


    }
    /**
     * Same row layout as the email view, with a user icon. It sets nameET.
     */
    private View createNameView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(colorItemPurchase);
        // Thumbnail

        Drawable icon = getResources().getDrawable(R.drawable.signup_user);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(textHEX,
                PorterDuff.Mode.SRC_IN);
        icon.setColorFilter(filter);
        ((ImageView)view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(icon);
        nameET = ((EditText)view.findViewById(R.id.edit_text_content));
        nameET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameET.setTextColor(textHEX);
        nameET.setHint("Name");
        nameET.setHintTextColor(0xffcccccc);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(params);

        return view;


    }
    /**
     * Same row layout with a lock icon. It sets passwordET.
     */
    private View createPasswordView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(colorItemPurchase);
        // Thumbnail

        Drawable icon = getResources().getDrawable(R.drawable.signup_lock);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(textHEX,
                PorterDuff.Mode.SRC_IN);
        icon.setColorFilter(filter);
        ((ImageView)view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(icon);
        passwordET = ((EditText)view.findViewById(R.id.edit_text_content));
        passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordET.setTextColor(textHEX);
        passwordET.setHint("Password");
        passwordET.setHintTextColor(0xffcccccc);
        // This call replaces the input type set just above. The password variation masks the typed
        // characters.
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor at the end of any existing text. A new field is empty, so the position
        // is 0.
        passwordET.setSelection(passwordET.getText().length());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(params);

        return view;


    }

    /**
     * Navigation goes through the listener. Nothing happens when no listener is set.
     */
    private void showLoginScreen(){
        if(listener != null){
            listener.showLoginScreen();
        }
    }
    /**
     * Public because purchaseProduct calls it when no email address is known.
     */
    public void showAccountCreationScreen(){
        if(listener != null){
            listener.showSignUpScreen();
        }
    }
    /**
     * Builds a flat button: a rounded rectangle in buttonHEX with buttonCornerRadius corners,
     * centred text in buttonFontHEX, and equal padding and margins on every side. It depends on
     * setUpPurchaseFragment having set those size fields.
     */
    private TextView createPurchaseButton(String buttonText) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(buttonHEX);

        gradientDrawable.setCornerRadius(buttonCornerRadius);

        TextView purchaseButton = new TextView(LVATabUtilities.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        purchaseButton.setLayoutParams(params);
        purchaseButton.setBackground(gradientDrawable);
        purchaseButton.setTextAppearance(LVATabUtilities.context, android.R.style.TextAppearance_DeviceDefault_Small);
        purchaseButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        purchaseButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        purchaseButton.setGravity(Gravity.CENTER);
        purchaseButton.setTextColor(buttonFontHEX);
        purchaseButton.setPadding(buttonPadding,buttonPadding, buttonPadding, buttonPadding);

        ((LinearLayout.LayoutParams) purchaseButton.getLayoutParams()).setMargins(buttonMargin,buttonMargin,buttonMargin,buttonMargin);
        // The text is parsed as HTML, which lets callers pass markup such as line breaks.
        purchaseButton.setText(Html.fromHtml(buttonText));
        return purchaseButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");

        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - "+REQUEST_CODE_EMAIL);

        if(requestCode == REQUEST_CODE_EMAIL) {
            // Fill in the email field with the email chosen by the user
            try {
                String accountName = "";
                // If data is null or has no extra, accountName stays "" or null and the field is
                // set to that. If emailAddressET is null, the inner catch absorbs the failure.
                try {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    Log.e("BRIDENO", "ACCOUNT NAME RETURNED - "+accountName);
                } catch (Exception e) {e.printStackTrace();}
                try {
                    emailAddressET.setText(accountName);
                } catch (Exception e) {e.printStackTrace();}
            } catch (Exception e) {e.printStackTrace();}
        }
    }
    /**
     * Stores the product ID in a static field first, because the account-creation and login
     * handlers read it later when they launch the flow. flagEndAsync is called on the billing
     * helper only when one exists.
     */
    public void purchaseProduct(String productID) {
        LVATabUtilities.productBeingPurchased = productID;
        if (LVATabUtilities.iabHelper != null) LVATabUtilities.iabHelper.flagEndAsync();
        // We need to check if we have an email address associated with this account in VidApp
        // if not, we need to prompt for one
        if(Utilities.getCustomerEmail().equals("") && LVATabUtilities.userEmailAddress.equals("")){
            showAccountCreationScreen();


        }
        else {
            Utilities.launchPurchaseFlow(productID);

        }

    }
    private void returnToAppAfterPurchaseComplete(){
        if(listener != null){
            listener.returnToAppAfterPurchaseComplete();
        }
    }
    private void reloadCurrentScreen(){
        if(listener != null){
            listener.reloadCurrentScreen();
        }
    }
    /**
     * Builds one purchase row. The content text is parsed as HTML, and the price is localized and
     * shown only if non-empty. The icon sits on a circle in buttonHEX whose intrinsic width is
     * closeButtonWidth, and is tinted white.
     */
    public View createItemPurchase(String title, String price) {
        price   = LVATabUtilities.getLocalizedString(price);

        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase, null);
        itemView.setBackgroundColor(colorItemPurchase);
        TextView tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        tv_content.setTextColor(textHEX);

        ImageView iv_purchase = (ImageView) itemView.findViewById(R.id.iv_purchase);
        ShapeDrawable circleShape = new ShapeDrawable(new OvalShape());
        circleShape.setIntrinsicWidth(closeButtonWidth);
        circleShape.getPaint().setColor(buttonHEX);
        iv_purchase.setBackground(circleShape);

        iv_purchase.setColorFilter(Color.parseColor("#ffffff"));
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        // A 55dp minimum width keeps the price column aligned when prices differ in length.
        tv_price.setMinWidth(LVATabUtilities.dpToPx(55));
        tv_price.setTextColor(buttonHEX);

        tv_content.setText(Html.fromHtml(title));
        if (!TextUtils.isEmpty(price)){
            tv_price.setText(price);}
        Log.e("BRIDENO", "Buy Parent Button Text - "+ title );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        itemView.setLayoutParams(params);
        return itemView;
    }
        /**
         * Loads an image from a URL, or from a resource ID when the URL is null, into a rounded
         * image view, sized to the view's width.
         */
        public void showImageItem(final String imageUrl, final int imageResourceId, final RoundedImageView view) {
        // Width 0 means the view has not been measured yet. A one-time pre-draw listener removes
        // itself and calls this method again once the size is known.
        if (view.getWidth() == 0) {
            // Wait until the view has been measured
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            showImageItem(imageUrl, imageResourceId, view);
                            return true;
                        }
                    });
        } else {
            // The target simply sets the loaded drawable on the view when it is ready.
            BaseTarget target = new BaseTarget<GlideDrawable>() {
                @Override
                public void getSize(SizeReadyCallback cb) {
                }

                @Override
                public void onResourceReady(GlideDrawable res, GlideAnimation<? super GlideDrawable> ga) {
                    view.setImageDrawable(res);
                }
            };

            if (imageUrl != null) {
                Glide.with(LVATabUtilities.context).load(imageUrl)
                        .fitCenter()
                        .override(view.getWidth(), Target.SIZE_ORIGINAL)
                        .into(target);
            } else {
                // Only the resource branch switches the scale type to centre-crop. The URL branch
                // keeps whatever the view already had.
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(LVATabUtilities.context).load(imageResourceId)
                        .fitCenter()
                        .override(view.getWidth(), Target.SIZE_ORIGINAL)
                        .into(target);
            }
       }
}
/**
 * Turns the shared views into a sign-in form. It hides the title, privacy note and sign-in link,
 * builds the fields that LoginConfig requires for login, and adds a Continue button. The button
 * checks the fields, stores trimmed values in static fields and, when online, calls customerLogin
 * and shows a spinner until the callback runs.
 */
public void login(TextView purchaseTitle, TextView purchaseDescription, TextView purchasePrivacy, TextView purchaseLogin, final ViewGroup purchaseButtonLL){

        // The density is truncated for the description padding only. The button sizes below use
        // the full float density, so at 1.5 the button is 75px high.
        final int screenDensity = (int)LVATabUtilities.getScreenDensity();
    // We are in login mode - need to hide all views related to the purchase, and
    // ready the password and email edittext's
        purchaseDescription.setTextColor(textHEX);
        purchaseDescription.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? Sign in here.")));
        // The click listener does nothing, so taps on the description have no effect in this mode.
        purchaseDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    purchaseDescription.setVisibility(View.VISIBLE);
    purchaseDescription.setPadding(0,15*screenDensity,0,5*screenDensity);
    purchasePrivacy.setVisibility(View.GONE);
    purchaseLogin.setVisibility(View.GONE);
        purchaseTitle.setVisibility(View.GONE);
        View emailView = null;
        View nameView = null;
        View passView = null;

    // Here the email field is built before the password and name, but rows are still added in the
    // order name, email, password further down.
    if(LoginConfig.emailRequiredForLogin()){
        emailView = createEmailView();
    }
    if(LoginConfig.passwordRequiredForLogin()){
         passView = createPasswordView();
    }
    if(LoginConfig.nameRequiredForLogin()){
         nameView = createNameView();
    }
        final TextView purchaseButton = createPurchaseButton("Continue");
    purchaseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Check for required fields
            Log.e("BRIDENO", "Login! Email is - "+(emailAddressET != null ? emailAddressET.getText().toString() : ""));
            boolean readyToContinue = true;
            // The name check also tests nameET for null. The email and password checks rely on the
            // same LoginConfig flag that built their fields. Later checks run only if earlier ones
            // passed, so one tap shows at most one dialog.
            if(LoginConfig.nameRequiredForLogin() && nameET!= null){
                if(nameET.getText().toString().trim().equals("")){

                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please enter your name before proceeding!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    readyToContinue = false;
                }
            }
            if(LoginConfig.emailRequiredForLogin()&&readyToContinue){
                if(emailAddressET.getText().toString().trim().equals("") || !LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())) {

                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please enter your email before proceeding!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    readyToContinue = false;
                }

            }
            if(LoginConfig.passwordRequiredForLogin()&&readyToContinue){
                if(passwordET.getText().toString().equals("")){

                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Please enter your password before proceeding!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    readyToContinue = false;
                }
            }
            if (readyToContinue){
            // Only fields that exist overwrite the static values. Values left from an earlier
            // screen stay for the rest. Every stored value is trimmed, including the password.
            if (emailAddressET != null)
                LVATabUtilities.userEmailAddress  = emailAddressET.getText().toString().trim();
            if (passwordET != null){
                LVATabUtilities.userPassword = passwordET.getText().toString().trim();

            }
            if(nameET != null)
                LVATabUtilities.userName = nameET.getText().toString().trim();

                Log.e("BRIDENO", "Sending account creation!");
            // With no connection, a dialog is shown and its OK button reloads the screen. No login
            // request is sent.
            if(LVATabUtilities.isConnected()){
            Utilities.customerLogin(new Utilities.ListenerResponse() {
                @Override
                public void success(String status) {
                    // An active-user status means the account already has access. Control returns
                    // to the app, videos are unlocked, rental and purchase statuses are refreshed,
                    // the keyboard is hidden, and a success dialog is shown. Any other status goes
                    // on to the purchase flow for productBeingPurchased.
                    if(status.equals(PurchaseScreen2LoginFragment.Vidapp_User_Active)){
                        // Active user: unlock the content and return to the app
                        returnToAppAfterPurchaseComplete();
                        Utilities.sendActionUnlockVideos();
                        LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
                        LVATabUtilities.hideKeyboard();
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Successful login!")
                                .setMessage("All of your content has been unlocked!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                    else {
                        // Otherwise continue with the in-app purchase
                        Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                        returnToAppAfterPurchaseComplete();
                    }


                }

                @Override
                public void fail(String error) {
                    Log.e("BRIDENO", "Login error - "+ error);



                    // Failures are matched by their exact error text. Only "There is no user with
                    // that email address" gets the not-found dialog, and every other error gets a
                    // generic one. Both dialogs reload the screen on OK.
                    if(error.equals("There is no user with that email address")){
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("No user found!")
                                .setMessage("Sorry, we couldn't find a user matching that email and password.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        reloadCurrentScreen();

                                    }
                                })
                                .show();
                    }
                    else{
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Error")
                                .setMessage("Something went wrong. Please try again later.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        reloadCurrentScreen();

                                    }
                                })
                                .show();
                    }
                }
            });
                // The spinner replaces the form as soon as the request is sent, before either
                // callback runs. The screen stays like this until a dialog reloads it or control
                // returns to the app.
                purchaseButtonLL.removeAllViews();
            ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
            purchaseButtonLL.addView(progressBar);
            }
            else {
                // No internet connection
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Can't connect to the internet.")
                        .setMessage("Please check your connection or try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reloadCurrentScreen();

                            }
                        })
                        .show();
            }}
        }
        });
    LinearLayout.LayoutParams purchaseButtonParams = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
    purchaseButtonParams.height = (int) (50 * LVATabUtilities.getScreenDensity());
    purchaseButtonParams.topMargin = (int) (50 * LVATabUtilities.getScreenDensity());
    purchaseButtonParams.leftMargin = (int) (20 * LVATabUtilities.getScreenDensity());
    purchaseButtonParams.rightMargin = (int) (20 * LVATabUtilities.getScreenDensity());
    purchaseButton.setLayoutParams(purchaseButtonParams);

    // The padding is cleared so the rows span the full width, and the button is always added last.
    purchaseButtonLL.setPadding(0, 0, 0, 0);
    if (nameView != null)
        purchaseButtonLL.addView(nameView);
    if (emailView != null)
        purchaseButtonLL.addView(emailView);
    if (passView != null)
        purchaseButtonLL.addView(passView);
        purchaseButtonLL.addView(purchaseButton);

    }
}
