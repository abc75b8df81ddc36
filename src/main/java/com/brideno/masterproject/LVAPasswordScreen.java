/*
 * Gates the app behind an optional password read from the properties_app file. onCreate either
 * shows the entry form or forwards straight to LVASplashScreen, depending on whether a Password
 * entry exists and on the passwordUnlocked value in default shared preferences. verifyPassword
 * compares the typed text with the stored password. On a match it records the unlock under
 * passwordUnlocked and opens the splash screen.
 */
package com.brideno.masterproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;

import java.util.Map;

public class LVAPasswordScreen extends Activity {
	

    TextView label;
    EditText textField;
    Button button;
    /**
     * Fraction of the device height used as the login panel's top margin; read by
     * setPositionAndSize.
     */
    private double labelTopMargin;
    /**
     * Expected password, copied from the Password property only when the form branch runs, so it
     * stays null otherwise.
     */
    String password;
    String labelText;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // Loaded on every create because the Password key decides which branch runs.
        Map<String, String> props = LVATabUtilities.readPropertiesFile("properties_app");

        Log.d("BRIDENO", "Calling activity - " + getCallingActivity());

        //if there is a password set and it has not been entered yet, we show the password screen
        if (props.get("Password") != null && PreferenceManager.getDefaultSharedPreferences(this).getString("passwordUnlocked", "passwordNotEntered") == "passwordNotEntered") {
            // Form branch: a password is configured and the passwordUnlocked preference has not
            // yet recorded a successful entry.
            setContentView(R.layout.activity_password_screen);
            label = (TextView) findViewById(R.id.textView1);
            textField = (EditText) findViewById(R.id.editText1);
            button = (Button) findViewById(R.id.button1);
            // Places the panel about a third of the way down the screen.
            labelTopMargin = 0.33;
            labelText = "Please enter your password";
            password = props.get("Password");
            // Must run after the views above are looked up, since it writes to label and the login
            // panel.
            setPositionAndSize();
        } else {
            Intent mainIntent = new Intent(LVAPasswordScreen.this, LVASplashScreen.class);
            // CLEAR_TASK clears the existing task before the splash starts, so Back cannot return
            // to this screen.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            LVAPasswordScreen.this.startActivity(mainIntent);
        }


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

    /**
     * Takes a View so it can serve as a click handler; textField and password are only set in the
     * form branch of onCreate.
     */
    public void verifyPassword(View v) {
        String passwordGuess = textField.getText().toString();
        // Exact, case-sensitive match of the whole typed text against the Password property.
        if (passwordGuess.equals(password)) {
            Intent mainIntent = new Intent(LVAPasswordScreen.this, LVASplashScreen.class);
            LVAPasswordScreen.this.startActivity(mainIntent);
            // Persisting the flag makes later launches take the non-form branch of onCreate.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("passwordUnlocked", "true").apply();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(LVAPasswordScreen.this, 5).create();

            alertDialog.setTitle("Sorry, wrong password");
            alertDialog.setMessage("Please try again");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK empties the field so the next attempt starts from blank.
                    textField.setText("");
                }
            });


            alertDialog.show();
        }
    }


    @SuppressLint("NewApi")
    public void setPositionAndSize() {

        int[] xyDimension = LVATabUtilities.getScreenSize();
        int deviceWidth = xyDimension[0];
        int deviceHeight = xyDimension[1];

        LinearLayout loginPanel = (LinearLayout) findViewById(R.id.loginPanel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginPanel.getLayoutParams();
        // Example: with labelTopMargin 0.33 and a 1920 pixel tall screen, 0.33 × 1920 = 633.6,
        // which rounds to a 634 pixel top margin.
        layoutParams.topMargin = (int) Math.round(labelTopMargin * deviceHeight);
        loginPanel.setLayoutParams(layoutParams);

        label.setTextColor(Color.parseColor("#FFFFFF"));
        label.setText(labelText);



    }

	
}
