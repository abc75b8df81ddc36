/*
 * Loads images into ImageViews with Glide, turning a relative image name into an absolute URL
 * under a per-app image base built from the app id and passed through Config.url. Both methods
 * resolve the URL the same way; the first scales the image with fitCenter, the second leaves
 * Glide's default scaling.
 */
package com.brideno.helper;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;

public class SetUrlImageIntoImageView {


    public static void setUrlImageInto(ImageView view, String imageUrl){
        //set image
        final String baseURLImages = Config.url("http://images.example/" + LVATabUtilities.getAppId() + "/images/");
        String urlString = imageUrl;
        // Any value containing "http" anywhere is used as is; otherwise it is appended to the
        // base, so "logo.png" becomes the base followed by "logo.png". A null imageUrl throws
        // NullPointerException here.
        if (!imageUrl.contains("http")) {
            urlString = baseURLImages.concat(imageUrl);
        }
        Log.d("Url Image", "setUrlImageInto: " + urlString);
        Glide.with(LVATabUtilities.context).load(urlString)
                .fitCenter().into(view);
    }

    public static void setUrlImageIntoWithoutFitCenter(ImageView view, String imageUrl){

        final String baseURLImages = Config.url("http://images.example/" + LVATabUtilities.getAppId() + "/images/");
        String urlString = imageUrl;
        // Same resolution rule as setUrlImageInto, so a change to one method must be repeated
        // here.
        if (!imageUrl.contains("http")) {
            urlString = baseURLImages.concat(imageUrl);
        }
        Log.d("Url Image", "setUrlImageInto: " + urlString);
        Glide.with(LVATabUtilities.context).load(urlString)
                .into(view);

    }
}
