/*
 * Shared base for the browse pages: onCreateView inflates the layout a subclass names through
 * getLayout and tints it with the separator colour, and showNoVideo builds a common empty state
 * from the subclass's getTextNoVideo and getDrawable resources. contentView keeps the inflated
 * root for subclasses.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAFragment;
import com.brideno.helper.GetPropertiesApp;

abstract public class BaseBrowseFragment extends LVAFragment {
    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayout(), container,false);
        contentView.setBackgroundColor(GetPropertiesApp.getSeparatorColor());
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Needs a view that contains text_no_video and image_body; the text is run through
     * Html.fromHtml, so the string resource may hold markup.
     */
    public void showNoVideo(View view){
        TextView noVideo = (TextView) view.findViewById(R.id.text_no_video);
        noVideo.setBackgroundColor(GetPropertiesApp.getSeparatorColor());
        noVideo.setText(Html.fromHtml(getResources().getString(getTextNoVideo())));
        noVideo.setTextColor(GetPropertiesApp.getTextNormal());

        // The icon sits inside a transparent oval outlined with a 15-pixel stroke in the normal
        // text colour, and the icon itself is tinted the same colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(15, GetPropertiesApp.getTextNormal());
        drawable.setShape(GradientDrawable.OVAL);
        ImageView image = (ImageView) view.findViewById(R.id.image_body);
        image.setColorFilter(GetPropertiesApp.getTextNormal());
        image.setBackground(drawable);
        image.setImageDrawable(getResources().getDrawable(getDrawable()));
    }

    @LayoutRes
    protected abstract int getLayout();

    @StringRes
    protected abstract int getTextNoVideo();

    @DrawableRes
    protected abstract int getDrawable();
}
