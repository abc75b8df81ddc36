/*
 * Builds a themed sign-in form with email and password fields and a Continue button, shown as a
 * step of the purchase flow. The host calls setListener, setVideo and setColorHex before the view
 * is built, because the theme colors are read while the views are created. On Continue the inputs
 * are checked, copied into shared LVATabUtilities fields and sent with Utilities.customerLogin,
 * and the form is swapped for a spinner while the request runs. A successful result either unlocks
 * content or starts the purchase flow for LVATabUtilities.productBeingPurchased. In both cases the
 * listener is told to return to the app, while a failure shows a dialog that refreshes this
 * fragment.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class PurchaseScreen2LoginFragment extends LVAFragment {
	/**
	 * These are assigned as a side effect of createEmailView and createPasswordView, so they stay
	 * null until setUpPurchaseFragment has run.
	 */
	private EditText nameET, emailAddressET, passwordET;
	/**
	 * When the login request is sent, showLogin is set to false and
	 * waitingForPurchaseQueryToReturn to true.
	 */
	public Boolean showLogin = false, showAccountCreation = false, waitingForPurchaseQueryToReturn = false;
	/**
	 * Each is used as an ARGB color int. If setColorHex is not called before onCreateView, they
	 * stay 0, which draws as fully transparent.
	 */
	public int buttonHEX, buttonFontHEX, backgroundHEX, textHEX; /* Theme color scheme */
		
	private int closeButtonWidth, detailsButtonWidth, buttonMargin, buttonPadding, cornerRadius, buttonCornerRadius, layoutMargin;
	/**
	 * Background of the two input rows, chosen in onCreateView from the app's ColorScheme property
	 * before any row is built.
	 */
	private int colorItemPurchase = 0;
	private static final String POSITION = "position";
    /**
     * The only request code that onActivityResult acts on.
     */
    private static final int REQUEST_CODE_EMAIL = 1;

	/**
	 * The exact success string from customerLogin that means the user's content should be
	 * unlocked.
	 */
	public static String Vidapp_User_Active = "vidapp_user_active";

	private PurchaseScreenInterface listener;
	/**
	 * A null listener is allowed; returnToAppAfterPurchaseComplete then does nothing.
	 */
	public void setListener(PurchaseScreenInterface listener) {
		this.listener = listener;
	}

	private Video video;

	public void setVideo(Video video) {
		this.video = video;
	}

	/* Set which color scheme the fragment uses in it's layout (ex: Button, Button Font) */
	public void setColorHex (int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
		this.buttonHEX = buttonHEX;
		this.buttonFontHEX = buttonFontHEX;
		this.backgroundHEX = backgroundHEX;
		this.textHEX = textHEX;
	}

	/**
	 * Stores the position in the arguments bundle, which the framework keeps if it recreates the
	 * fragment.
	 */
	public static PurchaseScreen2LoginFragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt(POSITION, position);

		PurchaseScreen2LoginFragment purchaseFragment = new PurchaseScreen2LoginFragment();
		purchaseFragment.setArguments(args);
		return purchaseFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* Adjust the edittext views for when the keyboard appears. */
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Defaults to the light scheme when the property is missing. For example, "Light" gives
		// #F5F5F5 rows, and any other value, such as "Dark", gives #222222.
		String colorScheme = "Light";
		if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
			colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
		}
		if (colorScheme == null || colorScheme.equals("Light")){
			colorItemPurchase = Color.parseColor("#F5F5F5");
		} else {
			colorItemPurchase = Color.parseColor("#222222");
		}

		// Must come after colorItemPurchase is set, because createEmailView and createPasswordView
		// read it.
		ViewGroup viewGroup = setUpPurchaseFragment(inflater, container);

		return viewGroup;
	}
	
	@Override
    public void onDestroyView(){
		// Switches the window to ADJUST_PAN when this view goes away, so the ADJUST_RESIZE set in
		// onCreateView does not carry over to later screens.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	super.onDestroyView();    
    }

	public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
		
		/* Get screen and density information */
		int[] size = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
		int width = size[0];
		int height = size[1];
		int longest;
		int shortest;
		// The cast truncates the density. At a density of 2.75 this gives 2, so the title's top
		// padding becomes 30px rather than about 41px.
		int density = (int) LVATabUtilities.getScreenDensity();
		if (height > width) {
			longest = height;
			shortest = width;
		} else {
			longest = width;
			shortest = height;
		}

		// Sizes are given in dp and scaled by the unrounded density. At a density of 3.0,
		// cornerRadius is 21px and buttonPadding is 24px.
		cornerRadius = (int) (7*LVATabUtilities.getScreenDensity());
		buttonCornerRadius = (int) (4*LVATabUtilities.getScreenDensity());
		closeButtonWidth = (int) (40*LVATabUtilities.getScreenDensity());
		detailsButtonWidth = (int) (40*LVATabUtilities.getScreenDensity());
		buttonMargin = (int) (2*LVATabUtilities.getScreenDensity());
		buttonPadding = (int) (8*LVATabUtilities.getScreenDensity());
		layoutMargin = LVATabUtilities.dpToPx(15);

		final ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_purchase_sign, container, false);

		LinearLayout signUpElementLL = (LinearLayout) viewGroup.findViewById(R.id.ll_purchase_sign_element);
		signUpElementLL.setPadding(layoutMargin, 0, layoutMargin, 0);

		TextView titleText = (TextView) viewGroup.findViewById(R.id.text_title);
		titleText.setTextColor(textHEX);
		// The localized text goes through Html.fromHtml, so any markup in the translation is
		// rendered.
		titleText.setText(Html.fromHtml(LVATabUtilities.getLocalizedString("Already have an account? Sign in here.")));
		titleText.setVisibility(View.VISIBLE);
		titleText.setPadding(0, 15*density, 0, 5*density);

		// Building these rows also assigns emailAddressET and passwordET, which the click handler
		// below reads.
		final View emailView = createEmailView();
		final View passwordView = createPasswordView();
		final TextView purchaseButton = createPurchaseButton("Continue");

		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("BRIDENO", "Login! Email is - " + emailAddressET.getText().toString());
				// The email must be non-empty after trimming and pass isEmailValid. A malformed
				// address gets the same "Please enter an email address!" dialog as an empty one.
				if (!emailAddressET.getText().toString().trim().equals("") && LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())) {
					// The password is not trimmed, so a password made only of spaces passes this
					// check.
					if (passwordET.getText().toString().equals("")) {
						new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("Please enter your password before proceeding!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
					} else {
						// Keeps the untrimmed email in the shared field. createEmailView pre-fills
						// it the next time the form is built, including after a failure refresh.
						LVATabUtilities.userEmailAddress = emailAddressET.getText().toString();
						LVATabUtilities.userPassword = passwordET.getText().toString();
						Log.e("BRIDENO", "Sending login query!");
						Utilities.customerLogin(new Utilities.ListenerResponse() {
							@Override
							public void success(String result) {
								// Only the exact string "vidapp_user_active" unlocks content. Any
								// other successful result starts the purchase flow of the product
								// being purchased.
								if (result.equals(Vidapp_User_Active)){
									// Sends the return to the listener first, then broadcasts the
									// unlock, refreshes rental and purchase statuses, hides the
									// keyboard and confirms with a dialog.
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
											}).show();
								} else {
									// Any other successful result starts the store purchase for
									// the pending product and then returns to the app.
									Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
									returnToAppAfterPurchaseComplete();
								}
							}

							@Override
							public void fail(String error) {
								new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
										.setTitle("Error")
										.setMessage("Something went wrong. Please try again later.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The form was replaced by a spinner, so the
												// fragment is refreshed to rebuild the fields and
												// let the user try again.
												FullScreenNavigator.refreshFragment(PurchaseScreen2LoginFragment.this);
											}
										}).show();
							}
						});
						// Runs right after the request is dispatched: the rows are cleared and a
						// spinner takes their place until a callback arrives.
						signUpElementLL.removeAllViews();
						ProgressBar spinner = new ProgressBar(LVATabUtilities.context);
						spinner.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
						signUpElementLL.addView(spinner);

						showLogin = false;
						waitingForPurchaseQueryToReturn = true;
					}
				} else {
					new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle("Please enter an email address!")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();  
				}                    
			}
		});

		// Overrides the parameters from createPurchaseButton. The height is fixed at 40dp and the
		// 20dp side and top margins replace buttonMargin. The cast holds because
		// createPurchaseButton installs LinearLayout.LayoutParams.
		LinearLayout.LayoutParams buttonLP = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
		buttonLP.height = (int)(40 * LVATabUtilities.getScreenDensity());
		buttonLP.topMargin = (int)(20 * LVATabUtilities.getScreenDensity());
		buttonLP.leftMargin = (int)(20 * LVATabUtilities.getScreenDensity());
		buttonLP.rightMargin = (int)(20 * LVATabUtilities.getScreenDensity());
		purchaseButton.setLayoutParams(buttonLP);

		signUpElementLL.setPadding(0, 0, 0, 0);
		signUpElementLL.addView(emailView);
		signUpElementLL.addView(passwordView);
		signUpElementLL.addView(purchaseButton);

		viewGroup.setBackgroundColor(backgroundHEX);

		return viewGroup;
	}

	/**
	 * Inflated with a null parent, so the layout params are set explicitly below. SRC_IN tints the
	 * icon's opaque pixels with textHEX while keeping its shape.
	 */
	private View createEmailView() {
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_item_purchase_login, null);
		view.setBackgroundColor(colorItemPurchase);
		Drawable iconDrawable = getResources().getDrawable(R.drawable.signup_email);
		iconDrawable.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
		ImageView img = (ImageView) view.findViewById(R.id.img_text_thumbnail);
		img.setImageDrawable(iconDrawable);
		emailAddressET = (EditText) view.findViewById(R.id.edit_text_content);
		emailAddressET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailAddressET.setTextColor(textHEX);
		emailAddressET.setHint("Email");
		emailAddressET.setHintTextColor(Color.LTGRAY);
		// Pre-fills the address entered earlier, so a refreshed form keeps the user's email.
		if (!LVATabUtilities.userEmailAddress.isEmpty()) {
			emailAddressET.setText(LVATabUtilities.userEmailAddress);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
		view.setLayoutParams(lp);

		return view;
	}

	private View createPasswordView() {
		// Uses the same row layout as the email field, with a lock icon and its own EditText.
		View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_item_purchase_login, null);
		view.setBackgroundColor(colorItemPurchase);
		Drawable iconDrawable = getResources().getDrawable(R.drawable.signup_lock);
		iconDrawable.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
		ImageView img = (ImageView) view.findViewById(R.id.img_text_thumbnail);
		img.setImageDrawable(iconDrawable);
		passwordET = (EditText) view.findViewById(R.id.edit_text_content);
		passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordET.setTextColor(textHEX);
		passwordET.setHint("Password");
		passwordET.setHintTextColor(Color.LTGRAY);
		// This later call replaces the earlier input type, so the field ends up as masked text.
		passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Places the cursor at the end of any existing text. On a new, empty field that is
		// position 0.
		passwordET.setSelection(passwordET.getText().length());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
		view.setLayoutParams(lp);

		return view;
	}

	private TextView createPurchaseButton(String buttonText) {
		// The rounded background is filled with the theme's button color, using buttonCornerRadius
		// from setUpPurchaseFragment.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(buttonHEX);
		gd.setCornerRadius(buttonCornerRadius);

		final TextView purchaseButton = new TextView(LVATabUtilities.context);
		LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		purchaseButton.setLayoutParams(buttonLP);
		purchaseButton.setBackground(gd);
		purchaseButton.setTextAppearance(LVATabUtilities.context,android.R.style.TextAppearance_DeviceDefault_Small);
		purchaseButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		purchaseButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		purchaseButton.setGravity(Gravity.CENTER);
		purchaseButton.setTextColor(buttonFontHEX);
		purchaseButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		// The cast holds because getLayoutParams returns the LinearLayout.LayoutParams set just
		// above, so the margins change that object directly.
		LinearLayout.LayoutParams purchaseButtonLP = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
		purchaseButtonLP.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
		purchaseButton.setText(Html.fromHtml(buttonText));

		return purchaseButton;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.e("BRIDENO","LVAPurchaseFragment onActivityResult");
		Log.e("BRIDENO", "requestCode - " + requestCode);
		Log.e("BRIDENO", "REQUEST_CODE_EMAIL - 1");
		// Only the email-picker result is handled. Its account name is copied into the email
		// field.
		if (requestCode == REQUEST_CODE_EMAIL) {
			String accountName;
			try {
				// If data is null, this throws; the catch logs the error and falls back to an
				// empty name.
				accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Log.e("BRIDENO","ACCOUNT NAME RETURNED - " + accountName);
			} catch (Exception e) {
				e.printStackTrace();
				accountName = "";
			}
			try {
				// Guarded because emailAddressET is only assigned once the view has been built.
				emailAddressET.setText(accountName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void returnToAppAfterPurchaseComplete() {
		// With no listener set, the return request is silently skipped.
		if (listener != null) {
			listener.returnToAppAfterPurchaseComplete();
		}
	}
}
