/*
 * Builds the rows of the other-apps grid, inflating a new row on every call. The first row gets
 * top padding and the last row gets bottom padding. Each row gets a card background and text
 * colours from the tab's properties map, falling back to defaults. Font sizes come from the device
 * size category, and the logo is loaded through Glide from a resource id. The count comes from the
 * videos array, while getItem and getItemId return fixed values, so rows are identified by
 * position alone.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

public class LVAOtherAppsTabArrayAdapter extends BaseAdapter {
    private final Context context;
    private final LVAVideo[] videos;
    private final int screenHeight;
    private final int screenWidth;
    private final int tabNumber;
    private final int subTabNumber;
    Map<String, String> viewProperties;

    public LVAOtherAppsTabArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, Map<String, String> viewProperties, int tabNumber, int subTabNumber) {
        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewProperties = viewProperties;
        this.tabNumber = tabNumber;
        this.subTabNumber = subTabNumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Small, normal and undefined size categories get 16 sp titles and 12 sp subtitles; every
        // other category gets 18 sp and 14 sp.
        final int largeLabelFontSize, smallLabelFontSize;
        if (LVATabUtilities.getDeviceSizeCategory() == "small" ||
            LVATabUtilities.getDeviceSizeCategory() == "normal" ||
            LVATabUtilities.getDeviceSizeCategory() == "undefined") {
            largeLabelFontSize = 16;
            smallLabelFontSize = 12;
        } else {
            largeLabelFontSize = 18;
            smallLabelFontSize = 14;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.other_apps_tab_item, parent, false);

        LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.mainLinearLayout);
        
        if (position == 0) {
            // This converts 20 dp to pixels with rounding: at density 2.0, 20 × 2 + 0.5 = 40.5,
            // which truncates to 40 px. In a one-row list, only this top-padding branch runs.
            rowView.setPadding(0, (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
        } else if (position == this.videos.length - 1) {
            rowView.setPadding(0, 0, 0, (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f));
        }

        RelativeLayout innerRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);

        GradientDrawable sd;
        // Both gradient stops use the same colour, which gives a flat fill. A missing or
        // unparsable CellBackgroundHEX falls back to white.
        try {
            sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.parseColor(viewProperties.get("CellBackgroundHEX")),
                    Color.parseColor(viewProperties.get("CellBackgroundHEX")) });
        } catch (Exception e) {
            sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF") });
        }
        // A 2 px border is drawn only when CellBorderHEX is present.
        if (viewProperties.get("CellBorderHEX") != null) sd.setStroke(2, Color.parseColor(viewProperties.get("CellBorderHEX")));
        innerRelativeLayout.setBackgroundDrawable(sd);

        final TextView label = (TextView) rowView.findViewById(R.id.label);
        label.setText(videos[position].getDisplayName());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeLabelFontSize);
        label.setPadding(0, 10, 0, 0);
        // Only a NullPointerException from parsing is caught here, and the text then falls back to
        // #1e1e1e.
        try {
            label.setTextColor(Color.parseColor(viewProperties.get("CellTextHEX")));
        } catch (NullPointerException e) {
            e.printStackTrace();
            label.setTextColor(Color.parseColor("#1e1e1e"));
        }

        TextView sublabel = (TextView) rowView.findViewById(R.id.sublabel);
        // The subtitle value "blank" means no subtitle, so the layout's default text is kept.
        if (!videos[position].getSubtitle().equals("blank")) {
            sublabel.setText(videos[position].getSubtitle());
        }
        sublabel.setPadding(0, 0, 0, 0);
        sublabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallLabelFontSize);

        try {
            sublabel.setTextColor(Color.parseColor(viewProperties.get("CellTextHEX")));
        } catch (NullPointerException e) {
            e.printStackTrace();
            sublabel.setTextColor(Color.parseColor("#1e1e1e"));
        }

        ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
        // Portrait thumbnails are shown whole, while other thumbnails are cropped to fill the logo
        // box.
        if (LVATabUtilities.imageIsPortrait(videos[position].getThumbnail(context))) {
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The logo is a 100 dp square; at density 3.0, 300 + 0.5 truncates to 300 px on each side.
        logo.getLayoutParams().width = (int) (100 * parent.getContext().getResources().getDisplayMetrics().density + 0.5f);
        logo.getLayoutParams().height = (int) (100 * parent.getContext().getResources().getDisplayMetrics().density + 0.5f);
        logo.setPadding(0, 0, 0, 0);
        Glide.with(LVATabUtilities.context)
        .load(Integer.valueOf(videos[position].getThumbnail(parent.getContext())))
        .fitCenter()
        .into(logo);

        sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.TRANSPARENT, Color.TRANSPARENT });
        sd.setStroke(5, Color.parseColor("#999999"));

        return rowView;
    }

    @Override
    public int getCount() {
        // The row count equals the number of entries, which matches the bound that getView checks
        // for the last row.
        return videos.length;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
}
