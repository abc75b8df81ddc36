/*
 * Account screen offering email sign-up or Facebook login, and a profile view once either has
 * succeeded. Login state lives in the public static flags isEmailLoggedIn and isFacebookLoggedIn,
 * and the user's name, email and Facebook id in static fields, so they outlast each instance;
 * onCreate picks the layout from the flags. registerUser posts the form through the shared Volley
 * queue and sets the email flag when a response arrives. The Facebook callback sets its flag at
 * once and fills name, email and id when the Graph request completes. Result dialogs are built on
 * LVATabUtilities.mainActivity, because this activity finishes right after each attempt starts.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.SignOutHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;
import com.brideno.helper.Config;

public class LoginScreen extends Activity {
    /**
     * Endpoint for email registration, passed through Config.url before use.
     */
    private static final String REGISTER_URL = Config.url("https://appbuilder.example/manage_your_apps_dev/api2_save_customer.php");

    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    /**
     * Key under which the typed password is sent in the POST body built by getParams.
     */
    private static final String KEY_PASSWORD = "secret";
    private static final String KEY_APPID = "appId";
    /**
     * Static, so initialised once from LVATabUtilities when the class loads, then overwritten by
     * registerUser or the Graph callback.
     */
    private static String userName = LVATabUtilities.getCustomerName();
    private static String emailAddress = LVATabUtilities.getEmail();
    /**
     * Set only by the Graph callback; the Facebook profile layout builds the picture URL from it.
     */
    private static String fbUserId;

    private static LoginButton fbLoginButton;
    private static CallbackManager callbackManager;

    /**
     * Public static so other code can read and reset the login state without an instance.
     */
    public static Boolean isEmailLoggedIn = false;
    public static Boolean isFacebookLoggedIn = false;

    private AccessTokenTracker accessTokenTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("BRIDENO", "Calling activity - " + getCallingActivity());

        // Watches the Facebook token for the life of this activity; onDestroy stops it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    isFacebookLoggedIn = false;
                    // A cleared token means Facebook logout, so the flag drops and the screen
                    // closes.
                    LoginScreen.this.finish();
                }
            }
        };
        accessTokenTracker.startTracking();

        //If the user is already logged in by email or Facebook, show the profile. Otherwise show the login screen.
        if (isEmailLoggedIn || isFacebookLoggedIn) {
            // Profile branch: either login flag set by an earlier, successful attempt.
            setContentView(R.layout.profile_screen);
            setUpProfileLayout();
        } else {
            setContentView(R.layout.login_screen);
            setUpLoginLayout();
            // Runs after setContentView because it looks up fbLoginButton in the login layout.
            setUpFacebookButton();
        }
    }

    @Override
    protected void onDestroy() {
        accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the LoginButton callback registered on the static callbackManager
        // receives the Facebook login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    private void setUpLoginLayout() {
        ImageView bg = (ImageView) findViewById(R.id.backgroundImage);
        ImageView nameIcon = (ImageView) findViewById(R.id.nameIcon);
        ImageView emailIcon = (ImageView) findViewById(R.id.emailIcon);
        ImageView passwordIcon = (ImageView) findViewById(R.id.passwordIcon);
        TextView skip = (TextView) findViewById(R.id.skip);
        TextView signUpMessage = (TextView) findViewById(R.id.signUpMessage);
        TextView or = (TextView) findViewById(R.id.or);
        TextView termsAndPolicies = (TextView) findViewById(R.id.terms_and_policies);
        LinearLayout nameBlock = (LinearLayout) findViewById(R.id.nameBlock);
        LinearLayout emailBlock = (LinearLayout) findViewById(R.id.emailBlock);
        LinearLayout passwordBlock = (LinearLayout) findViewById(R.id.passwordBlock);
        EditText name = (EditText) findViewById(R.id.name);
        EditText email = (EditText) findViewById(R.id.email);
        EditText password = (EditText) findViewById(R.id.password);
        Button emailButton = (Button) findViewById(R.id.emailButton);

        // The background is used only when the Onboarding property is present and equals "true".
        if (TextUtils.isEmpty(LVATabUtilities.appProperties.get("Onboarding")) == false && LVATabUtilities.appProperties.get("Onboarding").equals("true")) {
            String backgroundName = LVATabUtilities.appProperties.get("OnboardingScreenBackground");
            // Resource lookup takes the name without extension, e.g. "bg.png" becomes "bg".
            backgroundName = backgroundName.replace(".png", "");
            int backgroundId = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
            Glide.with(LVATabUtilities.context).load(backgroundId).centerCrop().into(bg);
            // The int overload of ImageView.setAlpha takes 0–255, so 127 is roughly half opacity.
            bg.setAlpha(127);
        }

        Glide.with(LVATabUtilities.context).load(R.drawable.user).fitCenter().into(nameIcon);
        nameIcon.setColorFilter(Color.WHITE);

        Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_email).fitCenter().into(emailIcon);

        Glide.with(LVATabUtilities.context).load(R.drawable.lock_filled_50).fitCenter().into(passwordIcon);

        SpannableString content = new SpannableString("SKIP");
        // Underlines the whole word: the span covers 0 to 4, the length of "SKIP".
        content.setSpan(new UnderlineSpan(), 0, "SKIP".length(), 0);
        skip.setText(content);
        skip.setTypeface(LVATabUtilities.latoRegular);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping only closes the screen; no login flag changes.
                finish();
            }
        });

        signUpMessage.setText(LVATabUtilities.appProperties.get("SignupMessage"));
        signUpMessage.setTextSize(20);
        signUpMessage.setTypeface(LVATabUtilities.latoRegular);

        or.setText("OR");

        termsAndPolicies.setTextSize(10);
        // Fills the view with the terms text and its two link spans.
        customTextView(termsAndPolicies);

        nameBlock.setOrientation(LinearLayout.HORIZONTAL);
        nameBlock.setBackgroundColor(Color.parseColor("#55FFFFFF"));

        name.setInputType(InputType.TYPE_CLASS_TEXT);
        name.setSingleLine();
        name.setHint("NAME");

        emailBlock.setOrientation(LinearLayout.HORIZONTAL);
        emailBlock.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        // Email variation gives an email keyboard while staying a single-line text class.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );

        email.setSingleLine();
        email.setHint("EMAIL");

        passwordBlock.setOrientation(LinearLayout.HORIZONTAL);
        passwordBlock.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        // Password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setSingleLine();
        password.setHint("PASSWORD");

        content = new SpannableString("Continue with email");
        content.setSpan(new UnderlineSpan(), 0, "Continue with email".length(), 0);
        emailButton.setText(content);
        emailButton.setTextSize(11);
        emailButton.setTypeface(LVATabUtilities.latoRegular);
        emailButton.setBackgroundColor(Color.RED);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // registerUser reads the fields before finish() runs; the server response arrives
                // after this activity has closed.
                registerUser();
                finish();
            }
        });
    }

    private void setUpProfileLayout() {
        // Email profile takes precedence when both flags are set.
        if (isEmailLoggedIn) {
            final Typeface latoBold = Typeface.createFromAsset(getAssets(), "lato_bold.ttf");
            ImageView bg = (ImageView) findViewById(R.id.bg_blur);
            // Deferred with post so the blur captures the view after it has been attached and laid
            // out; the result replaces the same view's image.
            bg.post(new Runnable() {
                @Override
                public void run() {
                    Blurry.with(getApplicationContext())
                    .radius(60)
                    .sampling(8)
                    .async()
                    .color(Color.argb(80, 255, 255, 255))
                    .capture(findViewById(R.id.bg_blur))
                    .into((ImageView) findViewById(R.id.bg_blur));
                }
            });

            ImageView close = (ImageView) findViewById(R.id.close);
            Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(close);
            close.setColorFilter(Color.BLACK);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
            RoundedImageView rounded = (RoundedImageView) profileImage;
            // setOval(true) draws the image as an oval, so the corner radius is overridden.
            rounded.setCornerRadius(150);
            rounded.setOval(true);
            rounded.setBorderWidth(1 * LVATabUtilities.getScreenDensity());
            rounded.setBorderColor(Color.WHITE);
            Glide.with(LVATabUtilities.context).load(R.drawable.user_default).fitCenter().into(profileImage);

            TextView profileName = (TextView) findViewById(R.id.profileName);
            // Name comes from the package-named SharedPreferences under CustomerName, or empty
            // when absent.
            profileName.setText(LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("CustomerName", ""));
            profileName.setTextSize(18);
            profileName.setTextColor(Color.BLACK);
            profileName.setTypeface(LVATabUtilities.latoRegular);

            TextView profileEmailTitle = (TextView) findViewById(R.id.profileEmailTitle);
            profileEmailTitle.setText("EMAIL");
            profileEmailTitle.setTextSize(15);
            profileEmailTitle.setTextColor(Color.DKGRAY);
            profileEmailTitle.setTypeface(latoBold);

            TextView profileEmailAddress = (TextView) findViewById(R.id.profileEmailAddress);
            // Falls back to Utilities.getCustomerEmail() when no UserEmailAddress is stored.
            String email = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("UserEmailAddress", Utilities.getCustomerEmail());
            // Both null and empty strings count as missing and are replaced by the placeholder
            // text.
            if (TextUtils.isEmpty(email) == true) {
                email = "No email address found.";
            }
            profileEmailAddress.setText(email);
            profileEmailAddress.setTextSize(15);
            profileEmailAddress.setTextColor(Color.DKGRAY);

            Drawable logoutBackground = getResources().getDrawable(R.drawable.rounded_logout_button);
            // HighlightHEX is stored without the hash, so "FF8800" becomes "#FF8800" before
            // parsing; SRC_IN recolours the button shape.
            logoutBackground.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), PorterDuff.Mode.SRC_IN));
            Button logoutButton = (Button) findViewById(R.id.logoutButton);
            logoutButton.setTextSize(15);
            logoutButton.setTypeface(latoBold);
            logoutButton.setBackground(logoutBackground);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SignOutHandler.signOut() runs before the screen closes.
                    SignOutHandler.signOut();
                    LoginScreen.this.finish();
                }
            });

            // Compares against the placeholder set above, so no logout is offered when no email
            // was found.
            if (email.equals("No email address found.")) {
                logoutButton.setVisibility(View.GONE);
            }
        } else if (isFacebookLoggedIn) {
            ImageView close = (ImageView) findViewById(R.id.close);
            Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(close);
            close.setColorFilter(Color.WHITE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
            RoundedImageView rounded = (RoundedImageView) profileImage;
            rounded.setCornerRadius(150);
            rounded.setOval(true);
            rounded.setBorderWidth(1 * LVATabUtilities.getScreenDensity());
            rounded.setBorderColor(Color.WHITE);
            // Builds the Graph picture URL from fbUserId.
            String profileImageUrl = "https://graph.facebook.com/" + fbUserId + "/picture?type=large";
            Glide.with(LVATabUtilities.context).load(profileImageUrl).fitCenter().into(profileImage);

            TextView profileName = (TextView) findViewById(R.id.profileName);
            profileName.setText(userName);
            profileName.setTextSize(25);
            profileName.setTypeface(LVATabUtilities.latoRegular);

            TextView profileEmailTitle = (TextView) findViewById(R.id.profileEmailTitle);
            profileEmailTitle.setText("Email");
            profileEmailTitle.setTextSize(15);
            profileEmailTitle.setTypeface(LVATabUtilities.latoRegular);

            TextView profileEmailAddress = (TextView) findViewById(R.id.profileEmailAddress);
            // Shows the static email from registerUser, the Graph callback or the class-load
            // value.
            profileEmailAddress.setText(emailAddress);
            profileEmailAddress.setTextSize(15);
            profileEmailAddress.setTypeface(LVATabUtilities.latoRegular);

            // The static field is reassigned to the logout button in the profile layout and made
            // visible.
            fbLoginButton = (LoginButton) findViewById(R.id.fbLogoutButton);
            fbLoginButton.setVisibility(View.VISIBLE);
        }
    }

    private void setUpFacebookButton() {
        // Created here and kept static so onActivityResult can forward results to it.
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton) findViewById(R.id.fbLoginButton);
        fbLoginButton.setReadPermissions("user_status");
        fbLoginButton.setReadPermissions("email");
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Dialog is built on the main activity because this activity finishes at the end
                // of this callback.
                AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                alertDialog.setTitle("Success");
                alertDialog.setMessage("You're signed in!");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                try {
                                    // Any missing field throws JSONException; fields before it
                                    // keep their new values and later ones keep the old.
                                    userName = object.getString("name");
                                    emailAddress = object.getString("email");
                                    fbUserId = object.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Requests only id, name and email, the three keys read in onCompleted.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
                // The flag is set before the Graph request completes, so a profile opened early
                // may show the older static name and email.
                isFacebookLoggedIn = true;
                LoginScreen.this.finish();
            }

            @Override
            public void onCancel() {
                AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                alertDialog.setTitle("Canceled");
                alertDialog.setMessage("Please try again!");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
                // Cancel and error both close the screen without changing either login flag.
                LoginScreen.this.finish();
            }

            @Override
            public void onError(FacebookException e) {
                AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                alertDialog.setTitle("Failed");
                alertDialog.setMessage("Please try again");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
                LoginScreen.this.finish();
            }
        });
    }

    private void registerUser() {
        EditText name = (EditText) findViewById(R.id.name);
        EditText email = (EditText) findViewById(R.id.email);
        EditText password = (EditText) findViewById(R.id.password);

        final String currentAppId = LVATabUtilities.getAppId();
        // Each field is trimmed, so surrounding spaces are not sent; empty fields are sent as
        // empty strings.
        final String customerName = name.getText().toString().trim();
        final String customerEmail = email.getText().toString().trim();
        final String customerPassword = password.getText().toString().trim();

        StringRequest request = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful HTTP response counts as signed in; the body is not
                        // inspected.
                        isEmailLoggedIn = true;
                        AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                        alertDialog.setTitle("Success");
                        alertDialog.setMessage("You're signed in!");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlocks videos only when the user presses OK on the success
                                // dialog.
                                Utilities.sendActionUnlockVideos();
                            };
                        });
                        alertDialog.show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AlertDialog alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                        alertDialog.setTitle("Failed");
                        alertDialog.setMessage("Please try again");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                } ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put(KEY_APPID, currentAppId);
                params.put(KEY_NAME, customerName);
                params.put(KEY_EMAIL, customerEmail);
                params.put(KEY_PASSWORD, customerPassword);
                return params;
            }
        };
        // The request runs asynchronously on the shared queue; the lines after it run before any
        // response.
        LVATabUtilities.volleyRequestQueue.add(request);
        // Static name and email are updated at once, whether or not the server accepts the
        // registration.
        userName = customerName;
        emailAddress = customerEmail;
    }

    private void customTextView(TextView view) {
        // Builds the terms text piece by piece; each link span is computed from the builder's
        // length right after its text is appended.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder("By creating an account, you agree to our ");
        spanTxt.append("Term of Service");

        // Example: the prefix is 41 characters, so after appending "Term of Service" the length is
        // 56 and this span covers 41 to 56.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = Config.url("http://appbuilder.example/terms-and-conditions");
                Intent conditions = new Intent(Intent.ACTION_VIEW);
                conditions.setData(Uri.parse(url));
                Intent chooser = Intent.createChooser(conditions, "Please choose a browser to continue");
                startActivity(chooser);
            }
        }, spanTxt.length() - "Term of Service".length(), spanTxt.length(), 0);
        spanTxt.append(" and");
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), 60, spanTxt.length(), 0);
        spanTxt.append(" Privacy Policy");
        // Covers the last 15 characters just appended, " Privacy Policy", leading space included.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = Config.url("http://appbuilder.example/privacy-policy");
                Intent privacy = new Intent(Intent.ACTION_VIEW);
                privacy.setData(Uri.parse(url));
                Intent chooser = Intent.createChooser(privacy, "Please choose a browser to continue");
                startActivity(chooser);
            }
        }, spanTxt.length() - " Privacy Policy".length(), spanTxt.length(), 0);

        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links do
        // not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
