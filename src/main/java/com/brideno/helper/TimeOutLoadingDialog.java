/*
 * Shows a light-themed connection-timeout alert with a single OK button placed in the negative
 * slot. One overload passes the click to the caller's listener; the other only dismisses the
 * dialog.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimeOutLoadingDialog {
    /**
     * The caller's listener receives the OK click; AlertDialog also dismisses itself when that
     * button is pressed.
     */
    public static void show(Context context, DialogInterface.OnClickListener onClickListener){
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Sorry, your connection timed out.")
                .setMessage("Please check your internet connection and try again later.")
                .setNegativeButton("OK", onClickListener )
                .show();
    }

    public static void show(Context context){
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Sorry, your connection timed out.")
                .setMessage("Please check your internet connection and try again later.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Explicit dismiss; pressing the button already closes an AlertDialog, so
                        // this adds nothing beyond it.
                        dialog.dismiss();
                    }
                }).show();
    }
}
