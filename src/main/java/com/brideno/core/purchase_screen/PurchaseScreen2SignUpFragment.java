/*
 * Builds a sign-up form with name, email and password rows and a "Create Account" button, styled
 * with the colors given to setColorHex. On a click it checks the name, then the email, and shows a
 * dialog for the first check that fails. When both pass, it copies the three entries into static
 * fields on LVATabUtilities, starts the purchase flow for LVATabUtilities.productBeingPurchased
 * and calls the listener. While the view exists the window resizes for the keyboard. An activity
 * result with request code 1 puts the returned account name into the email field.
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
import android.widget.TextView;

import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

public class PurchaseScreen2SignUpFragment extends LVAFragment {

	private PurchaseScreenInterface listener;
	/**
	 * Pixel sizes scaled from dp by the screen density in setUpPurchaseFragment. For example, at
	 * density 2.0 cornerRadius is 14 and buttonPadding is 16.
	 */
	private int cornerRadius, closeButtonWidth, detailsButtonWidth, buttonCornerRadius, buttonMargin, buttonPadding,
			layoutMargin;
	/**
	 * Background of each input row. onCreateView sets it before it builds the rows, because the
	 * create*View methods read it.
	 */
	private int colorItemPurchase = 0;
	private Video video;
	/**
	 * Packed ARGB colors. They stay 0, which is fully transparent, unless setColorHex runs before
	 * the view is created.
	 */
	private int buttonHEX, buttonFontHEX, backgroundHEX, textHEX;
	/**
	 * Assigned when the rows are built. The click handler and onActivityResult read them, so both
	 * need the view to exist.
	 */
	private EditText emailAddressET, nameET, passwordET;

	public void setListener(PurchaseScreenInterface listener) {
		this.listener = listener;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	/**
	 * Only read while the views are built, so a call after onCreateView does not restyle views
	 * that are already shown.
	 */
	public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
		this.buttonHEX = buttonHEX;
		this.buttonFontHEX = buttonFontHEX;
		this.backgroundHEX = backgroundHEX;
		this.textHEX = textHEX;
	}

	// LIFE CYCLE
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resize mode shrinks the window above the keyboard so the lower rows and the button stay
		// reachable. onDestroyView switches the window to pan mode.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		String colorScheme = "Light";
		// If the key is absent, the scheme stays "Light".
		if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
			colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
		}
		// "Light" keeps #F5F5F5 for the rows. Any other value, such as "Dark", gives #222222.
		colorItemPurchase = Color.parseColor("#F5F5F5");
		if (colorScheme != null && !colorScheme.equals("Light"))
			colorItemPurchase = Color.parseColor("#222222");

		// Must run after colorItemPurchase is set, since each row reads it.
		return setUpPurchaseFragment(inflater, container);
	}

	@Override
	public void onDestroyView() {
		// Runs before super so the window mode changes while the activity is still reachable
		// through getActivity.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onDestroyView();
	}

	// VIEWS
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
		int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		int longestSide = Math.max(screenHeight, screenWidth);
		int shortestSide = Math.min(screenHeight, screenWidth);
		// Truncated to an int. At density 2.75 this gives 2, so the title's top padding is 30 px.
		// The sizes below multiply the float first, so cornerRadius is 7 × 2.75 = 19.25, which
		// becomes 19.
		int density = (int) LVATabUtilities.getScreenDensity();
		cornerRadius = (int) (7 * LVATabUtilities.getScreenDensity());
		buttonCornerRadius = (int) (4 * LVATabUtilities.getScreenDensity());
		closeButtonWidth = (int) (40 * LVATabUtilities.getScreenDensity());
		detailsButtonWidth = (int) (40 * LVATabUtilities.getScreenDensity());
		buttonMargin = (int) (2 * LVATabUtilities.getScreenDensity());
		buttonPadding = (int) (8 * LVATabUtilities.getScreenDensity());
		layoutMargin = LVATabUtilities.dpToPx(15);

		// Create the view
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_sign, container, false);
		TextView textViewTitle = (TextView) v.findViewById(R.id.text_title);
		v.setBackgroundColor(backgroundHEX);
		LinearLayout llElement = (LinearLayout) v.findViewById(R.id.ll_purchase_sign_element);
		// This padding is replaced with zero padding before the rows are added, so the rows span
		// the full width.
		llElement.setPadding(layoutMargin, 0, layoutMargin, 0);
		textViewTitle.setTextColor(textHEX);
		textViewTitle.setText("Please create an account to subscribe.");
		textViewTitle.setPadding(0, density * 15, 0, density * 5);
		// Create the views
		View nameV = createNameView();
		View emailV = createEmailView();
		View passwordV = createPasswordView();
		TextView purchaseButton = createPurchaseButton("Create Account");
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("BRIDENO", "Login! Email is - " + emailAddressET.getText().toString());

				// The name is not trimmed, so a name of only spaces passes, while the email is
				// trimmed before both checks. The password is not checked and may be empty.
				if (nameET.getText().toString().equals("")) {
					// The OK button only dismisses the dialog, and the form keeps its contents.
					new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Please enter your name before proceeding!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} else if (emailAddressET.getText().toString().trim().equals("")
						|| !LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())) {
					new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Please enter a valid email address before proceeding!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				} else {
					LVATabUtilities.userEmailAddress = emailAddressET.getText().toString();
					LVATabUtilities.userName = nameET.getText().toString();
					LVATabUtilities.userPassword = passwordET.getText().toString();
					// The listener is notified as soon as launchPurchaseFlow returns.
					Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
					returnToAppAfterPurchaseComplete();
				}
			}
		});

		// The cast holds because createPurchaseButton gave the button LinearLayout.LayoutParams.
		// At density 2 the height becomes 80 px and the top, left and right margins 40 px,
		// replacing buttonMargin on those sides. The bottom margin keeps buttonMargin.
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();

		buttonParams.height = density * 40;
		buttonParams.topMargin = density * 20;
		buttonParams.leftMargin = density * 20;
		buttonParams.rightMargin = density * 20;

		purchaseButton.setLayoutParams(buttonParams);

		llElement.setPadding(0, 0, 0, 0);
		// The order of these calls is the on-screen order, top to bottom.
		llElement.addView(nameV);
		llElement.addView(emailV);
		llElement.addView(passwordV);
		llElement.addView(purchaseButton);
		return v;
	}

	/**
	 * Each row inflates the same layout with no parent, so its XML root layout params are dropped
	 * and explicit params are set below. Looking up edit_text_content inside each row's own view
	 * gives every row a separate EditText.
	 */
	private View createEmailView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
		view.setBackgroundColor(colorItemPurchase);
		Drawable emailDrawable = getResources().getDrawable(R.drawable.signup_email);
		// SRC_IN keeps the icon's shape (its alpha) and paints it in the text color.
		emailDrawable.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
		((ImageView) view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(emailDrawable);
		emailAddressET = (EditText) view.findViewById(R.id.edit_text_content);
		emailAddressET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailAddressET.setTextColor(textHEX);
		emailAddressET.setHint("Email");
		emailAddressET.setHintTextColor(Color.LTGRAY);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 5 dp above and below, so adjacent rows sit 10 dp apart.
		layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
		view.setLayoutParams(layoutParams);
		return view;
	}

	private View createNameView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
		view.setBackgroundColor(colorItemPurchase);
		Drawable userDrawable = getResources().getDrawable(R.drawable.signup_user);
		userDrawable.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
		((ImageView) view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(userDrawable);
		nameET = (EditText) view.findViewById(R.id.edit_text_content);
		nameET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		nameET.setTextColor(textHEX);
		nameET.setHint("Name");
		nameET.setHintTextColor(Color.LTGRAY);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
		view.setLayoutParams(layoutParams);
		return view;
	}

	private View createPasswordView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
		view.setBackgroundColor(colorItemPurchase);
		Drawable lockDrawable = getResources().getDrawable(R.drawable.signup_lock);
		lockDrawable.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
		((ImageView) view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(lockDrawable);
		passwordET = (EditText) view.findViewById(R.id.edit_text_content);
		// Replaced further down by the password input type, which masks the typed characters.
		passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordET.setTextColor(textHEX);
		passwordET.setHint("Password");
		passwordET.setHintTextColor(Color.LTGRAY);
		passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Moves the cursor to the end of the text, which is position 0 on a fresh row.
		passwordET.setSelection(passwordET.getText().length());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Matched in onActivityResult; results with any other request code are ignored.
	 */
	private static final int REQUEST_CODE_EMAIL = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
		Log.e("BRIDENO", "requestCode - " + requestCode);
		Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);
		switch (requestCode) {
		case REQUEST_CODE_EMAIL:
			try {
				String accountName = "";
				try {
					accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + accountName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Throws when the view was never built, since emailAddressET is still null;
					// the exception is caught.
					emailAddressET.setText(accountName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Returns a TextView styled as a button: a rounded fill in buttonHEX, centered text in
	 * buttonFontHEX, and padding and margins from the density-scaled fields.
	 */
	private TextView createPurchaseButton(String buttonTitle) {

		GradientDrawable background = new GradientDrawable();
		background.setColor(buttonHEX);
		background.setCornerRadius(buttonCornerRadius);

		TextView purchaseButton = new TextView(LVATabUtilities.context);
		LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		purchaseButton.setLayoutParams(linLayoutParam);

		purchaseButton.setBackground(background);
		purchaseButton.setTextAppearance(LVATabUtilities.context, android.R.style.TextAppearance_DeviceDefault_Small);
		Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		purchaseButton.setTypeface(typeface);
		purchaseButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		purchaseButton.setGravity(Gravity.CENTER);
		purchaseButton.setTextColor(buttonFontHEX);

		purchaseButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		// These margins are later partly overwritten by setUpPurchaseFragment.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
		params.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
		// The title is parsed as HTML, so tags such as <b> render. Plain text like "Create
		// Account" shows unchanged.
		purchaseButton.setText(Html.fromHtml(buttonTitle));

		return purchaseButton;

	}

	/**
	 * Does nothing if setListener was never called.
	 */
	public void returnToAppAfterPurchaseComplete() {
		if (listener != null) {
			listener.returnToAppAfterPurchaseComplete();
		}
	}
}
