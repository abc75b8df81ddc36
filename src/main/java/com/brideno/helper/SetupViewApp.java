/*
 * Styles single views from app properties: the toolbar title, a web view and bottom buttons.
 * Colors are hex strings from LVATabUtilities.appProperties prefixed with "#", so a missing or
 * malformed value makes Color.parseColor throw IllegalArgumentException.
 */
package com.brideno.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;

public class SetupViewApp {

    /**
     * Keeps long titles to two lines ending in an ellipsis, with 50dp of padding on each side; the
     * "AppTitle" tag lets the view be found by tag.
     */
    public static void setupTitleToolbar(TextView titleToolbar) {
        titleToolbar.setMaxLines(2);
        titleToolbar.setEllipsize(TextUtils.TruncateAt.END);
        titleToolbar.setPadding(LVATabUtilities.dpToPx(50), 0, LVATabUtilities.dpToPx(50), 0);
        titleToolbar.setTag("AppTitle");
        titleToolbar.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("NavBarTitleHEX")));
        titleToolbar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleToolbar.setTypeface(LVATabUtilities.latoRegular);
        titleToolbar.setGravity(Gravity.CENTER);
    }

    public static void setupWebView(WebView webSupport, String url) {
        Log.d("SetupViewApp", "setupWebView: url" + url);
        // The background follows GetPropertiesApp.isDark, black when dark and white otherwise.
        // JavaScript is enabled before loadUrl so scripts run from the first load.
        int color =  GetPropertiesApp.isDark ? Color.BLACK :Color.WHITE ;
        webSupport.getSettings().setJavaScriptEnabled(true);
        webSupport.setBackgroundColor(color);
        webSupport.loadUrl(url);
    }

    /**
     * When isTransparent is false the button is outlined: fill 0 (fully transparent), highlight
     * stroke and highlight text. When it is true, it is filled with the highlight color and has
     * white text. Both use a 2 px stroke and a 10 px corner radius, since GradientDrawable takes
     * pixels.
     */
    public static void setupBottomButton(Button button, boolean isTransparent){
        if (!isTransparent){


            int strokeWidth = 2;
            int roundRadius = 10  ;
            int strokeColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
            button.setTextColor(strokeColor);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setStroke(strokeWidth, strokeColor);
            gd.setColor(0);
            gd.setCornerRadius(roundRadius);
            button.setBackground(gd);



        }else {
            int strokeWidth = 2;
            int roundRadius = 10  ;
            int strokeColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
            button.setTextColor(Color.WHITE);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(strokeColor);
            gd.setStroke(strokeWidth, strokeColor);
            gd.setCornerRadius(roundRadius);
            button.setBackground(gd);

        }
    }
}
