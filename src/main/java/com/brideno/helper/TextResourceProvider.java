/*
 * Supplies label text from app properties, with built-in English defaults when a property is empty
 * or missing.
 */
package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.LVATabUtilities;

public class TextResourceProvider {
    public static String getLabelCollectionVideos(boolean isPlural){
        String result = LVATabUtilities.getAppProperty("CustomCollectionVideosLabel");
        if(TextUtils.isEmpty(result)) {
            result =   isPlural ? " VIDEOS" : " VIDEO";
        }else{
            // A custom label is taken as plural, and the singular drops its last character:
            // "Sermons" gives " Sermon". A one-character label gives " ". Both forms get a leading
            // space, like the defaults.
            result = isPlural ? " " + result : " " + result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String getLabelBrowseButton() {
        String label = LVATabUtilities.getAppProperty("CustomPurchaseScreen_BrowseButtonText");

        // Empty or missing text falls back to "Browse".
        label = TextUtils.isEmpty(label) ? "Browse" : label;
        return label;
    }
}
