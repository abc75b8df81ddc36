/*
 * Decides what a purchase request from search does: show a no-products alert, close an already
 * open purchase screen, or call Utilities.purchaseVideo with colors from the theme properties.
 */
package com.brideno.helper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.Video;

public class ShowPurchaseScreenOnTopForSearchPageHandler {
    public static void showPurchaseScreenVideo(Video videoDetail) {
        // For Pivotshare, a signed-out user on a video marked purchased is sent to sign-up first;
        // the code below still runs afterwards.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") && !Utilities.userIsSignedIn() && videoDetail.isPurchased()) {
            Utilities.forceUseSignUpBeforeWatchVideo();
        }
        // Only a "post" with neither a preview flag nor a Pivotshare preview URL gets the alert
        // here; every other case goes to purchaseButtonClicked. getPivotsharePreviewVideoUrl must
        // not return null.
        if (!videoDetail.hasPreviewVideo() && videoDetail.getPivotsharePreviewVideoUrl().isEmpty()) {
            if (videoDetail.getType().equals("post")) {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                        .setMessage("Sorry, there are no products for this video")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } else {
                purchaseButtonClicked(videoDetail);
            }
        } else {
            purchaseButtonClicked(videoDetail);
        }


    }

    private static void purchaseButtonClicked(final Video videoDetail) {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + videoDetail.getProductId());

        // When the purchase screen is already loaded, the request acts as a toggle and backs out
        // of it.
        if(LVATabUtilities.purchaseScreenAlreadyLoaded()){
            LVATabUtilities.mainActivity.onBackPressed();
        }else {

            // && binds tighter than ||, so this reads: not Pivotshare AND (empty product id OR (id
            // is the literal two-quote string AND source is not Kajabi)). For example, Kajabi with
            // an empty id still alerts, but Kajabi with id "\"\"" goes on to purchase.
            if (!(LVATabUtilities.getDataSource().equals("Pivotshare")) &&
                    (TextUtils.isEmpty(videoDetail.getProductId())
                            || videoDetail.getProductId().equals("\"\"")
                            && !LVATabUtilities.appBasicInfo.get("DataSource").equals("Kajabi"))) {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                        .setMessage("Sorry, there are no products for this video")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } else {
                // ColorScheme defaults to "Light". "Dark" passes #141414 and -1 as the fourth and
                // fifth arguments; any other value passes -1 and black.
                String colorScheme = "Light";
                if(LVATabUtilities.appProperties.get("ColorScheme")!=null) {
                    colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
                }
                Utilities.purchaseVideo(videoDetail.getVideoId(), videoDetail, Color.parseColor("#" + (String) LVATabUtilities.appProperties.get("HighlightHEX")), -1, colorScheme.equals("Dark") ? Color.parseColor("#141414") : -1, colorScheme.equals("Dark") ? -1 : Color.BLACK, 0);
            }
        }
    }
}
