/*
 * Fills a list with one row per chapter: a grey title label and a round button whose icon and tag
 * depend on whether the content is purchased and on the chapter video's download state. The
 * ArrayAdapter base receives only an array of chapters.size() empty slots, which sets the row
 * count, while titles and videos come from the chapters list by position.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChaptersArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private ArrayList<Chapter> chapters;
    private int screenWidth, screenHeight;
    /**
     * Unboxed in getView, so it must not be null.
     */
    private Boolean purchased;
    private int highlightHEX;

    public ChaptersArrayAdapter(Context context, ArrayList<Chapter> specChapters,
                                int screenWidth,
                                int screenHeight, int passedHighlightHEX, Boolean purchased) {
        super(context, R.layout.list_item_no_image, new String[specChapters.size()]);
        this.context = context;
        this.chapters = specChapters;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.purchased = purchased;

        this.highlightHEX = passedHighlightHEX;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on each call, so every row starts from the layout's defaults.
        View rowView = inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false);

        RelativeLayout innerRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);

        final TextView label = (TextView) rowView.findViewById(R.id.label);

        //Change the TextView
        label.setText(chapters.get(position).getTitle());

        // Left padding is twice 1% of the screen height, rounded: 1280 px gives 13 * 2 = 26 px.
        label.setPadding(2 * (int) Math.round(screenHeight * 0.01), 2, 0, 2);

        label.setTextColor(Color.rgb(85, 85, 85));

        label.setTypeface(LVATabUtilities.latoRegular);
        label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        // 15 dp, for example 30 px at density 2.0.
        int width = (int)(15 * LVATabUtilities.getScreenDensity());

        ImageButton playOrDownloadButton = LVATabUtilities.createRoundButton("play", width, highlightHEX, Color.WHITE);

        playOrDownloadButton.setVisibility(View.VISIBLE);

        // Tags encode the row index and the action as "index|action", for example "3|download" for
        // row 3, for whatever handles the button.
        if (purchased) {

            // Downloaded videos play from file, otherwise a download is offered
            int downloadState = chapters.get(position).getVideo().isDownloaded(context);

            // Only VIDEO_DOWNLOADED plays from file; VIDEO_DOWNLOADING and every other value offer
            // a download.
            if (downloadState == LVAConstants.VIDEO_DOWNLOADING) {

                playOrDownloadButton.setImageResource(R.drawable.ic_action_download_no_transparency);
                playOrDownloadButton.setTag(position + "|download");

                // The 10 px left padding is applied only with the download icon.
                playOrDownloadButton.setPadding(10, 0, 0, 0);

            } else if (downloadState == LVAConstants.VIDEO_DOWNLOADED) {

                playOrDownloadButton.setImageResource(R.drawable.ic_action_play_no_transparency);
                playOrDownloadButton.setTag(position + "|playfromfile");

            } else {

                playOrDownloadButton.setImageResource(R.drawable.ic_action_download_no_transparency);
                playOrDownloadButton.setTag(position + "|download");

                playOrDownloadButton.setPadding(10, 0, 0, 0);

            }

        } else {

            // Rows for unpurchased content show the play icon but carry the purchase action.
            playOrDownloadButton.setImageResource(R.drawable.ic_action_play_no_transparency);
            playOrDownloadButton.setTag(position + "|purchase");

        }

        // Not focusable, so the list still takes taps on the row.
        playOrDownloadButton.setFocusable(false);
        innerRelativeLayout.addView(playOrDownloadButton);

        return rowView;
    }
}
