/*
 * Fills a grid with one thumbnail cell for each entry in clips. Each image is loaded with Glide
 * into an ImageView sized from viewProperties. The device size category picks between the "iPhone"
 * and "iPad" cell size keys, whose dp values are converted to pixels. The cell count comes from
 * clips alone, and position is the only identifier a cell has.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class LVAClipsViewArrayAdapter extends BaseAdapter {

    private final Context context;
    private final LVAVideo[] videos;
    private final int screenWidth, screenHeight;
    private Map<String,String> viewProperties;
    List<String> clips;

    public LVAClipsViewArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, Map<String,String> viewProperties, List<String> clips) {

        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewProperties = viewProperties;
        this.clips = clips;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int cellWidth, cellHeight;

        // Small, normal and undefined categories use the "iPhone" keys; every other category uses
        // the "iPad" keys. Each value is a dp integer converted to pixels with rounding: "150" at
        // density 2.0 gives 150 × 2 + 0.5 = 300.5, truncated to 300. A missing or non-numeric key
        // makes parseInt throw.
        if (LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined" ) {
            cellWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPhone")) * parent.getResources().getDisplayMetrics().density + 0.5f);
            cellHeight = (int) (Integer.parseInt(viewProperties.get("CellHeightiPhone")) * parent.getResources().getDisplayMetrics().density + 0.5f);
        }
        else {
            cellWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
            cellHeight = (int) (Integer.parseInt(viewProperties.get("CellHeightiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.grid_item, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.label);
        // The label is emptied so only the image carries content, and its bottom margin is then
        // set to 2 px.
        textView.setText("");

        ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, 0, 0, 2);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        imageView.setScaleType( ImageView.ScaleType.FIT_CENTER);

        // Width and height are written straight into the existing layout params, so they apply
        // when the row is first laid out.
        imageView.getLayoutParams().width = cellWidth;
        imageView.getLayoutParams().height = cellHeight;

        // clip entries are YouTube video ids
        Glide.with(LVATabUtilities.context).load("http://img.youtube.com/vi/" + clips.get(position) + "/0.jpg").fitCenter().into(imageView);

        // The 1 px padding over a #777777 background draws a grey frame. The same grey shows in
        // any area that FIT_CENTER leaves around the image.
        imageView.setPadding(1, 1, 1, 1);
        imageView.setBackgroundColor(Color.parseColor("#777777"));

        return rowView;
    }

    @Override
    public int getCount() {
        // The count comes from clips, not videos, so getView's position indexes clips.
        return clips.size();
    }

    @Override
    public Object getItem(int i) {
        // With getItem returning null and getItemId returning 0, callers can tell cells apart only
        // by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
