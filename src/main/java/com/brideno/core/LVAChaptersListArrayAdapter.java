/*
 * Builds one list row per chapter video, showing the video's display name and a round action
 * button whose tag holds the row position and an action word joined by "|", such as "3|play". The
 * constructor decides once, through LVATabUtilities.singleFullVideo, which of two row styles every
 * row uses. One style is a centred play button with an mm:ss label to its left. The other is a
 * single button whose icon and action depend on purchase and download state. Row content is read
 * from the videos array by position; the adapter's own array only supplies the row count.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LVAChaptersListArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final LVAVideo[] videos;
    /**
     * Unboxed in every getView call, so it must be non-null when rows are built.
     */
    private Boolean purchased;
    private int screenWidth, screenHeight;
    private Boolean singleFullVideo;
    /**
     * Colour int passed to LVATabUtilities.createRoundButton together with white when each button
     * is created.
     */
    private int highlightHEX;


    public LVAChaptersListArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, int highlightHEX, Boolean purchased) {
        // The backing array holds only nulls, but its length makes getCount equal videos.length,
        // so position always indexes videos.
        super(context, R.layout.list_item_no_image, new String[videos.length]);

        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.purchased = purchased;
        this.highlightHEX = highlightHEX;
        // Computed once here, so every row uses the same style even if the videos change later.
        singleFullVideo = LVATabUtilities.singleFullVideo(videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call inflates a fresh row, so no state from an earlier
        // row carries over.
        View rowView = inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false);
        RelativeLayout contentView = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);


        TextView textView = (TextView) rowView.findViewById(R.id.label);

        textView.setText(videos[position].getDisplayName());
        // Left padding is twice 1% of the screen height, rounded first: with a height of 1920,
        // round(19.2) = 19, giving 38 px.
        textView.setPadding((int)Math.round(screenHeight * 0.01) * 2, 2, 0, 2);
        textView.setTextColor(Color.rgb(85, 85, 85));
        textView.setTypeface(LVATabUtilities.latoRegular);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (singleFullVideo) {

            // The 20 is in dp and is scaled by screen density, so density 2.0 gives a 40 px
            // button. Its layout params, which must be RelativeLayout.LayoutParams, are then moved
            // from bottom alignment to vertical centring with a 15 dp right margin.
            ImageButton playButton = LVATabUtilities.createRoundButton("play", (int)(20 * LVATabUtilities.getScreenDensity()), highlightHEX, Color.WHITE);
            ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).setMargins(0, 0, (int)(15 * LVATabUtilities.getScreenDensity()), 0);
            // A focusable child in a list row takes focus from the row, so both focus modes are
            // turned off to keep row clicks working.
            playButton.setFocusable(false);
            playButton.setFocusableInTouchMode(false);
            contentView.addView(playButton);
            playButton.setId(View.generateViewId());

            TextView durationTextView = new TextView(LVATabUtilities.context);
            durationTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // entry time is in milliseconds, "blank" when unset
            int minutes = 0, seconds = 0;
            if (!videos[position].getVideoEntryTime().equals("blank")) {

                // Whole seconds are split into minutes and seconds: "125000" gives 125 s, so 2 min
                // 5 s. Minutes are not capped at 59, so "3725000" gives 62:05. Any value other
                // than "blank" must be numeric, or parseInt throws.
                minutes = ( Integer.parseInt(videos[position].getVideoEntryTime()) / 1000 ) / 60;
                seconds = (Integer.parseInt(videos[position].getVideoEntryTime()) / 1000) % 60;
            }
            // %02d pads each part to two digits, so 2 and 5 show as "02:05".
            durationTextView.setText(String.format("%02d",minutes) + ":" + String.format("%02d",seconds));
            ((RelativeLayout.LayoutParams) durationTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, playButton.getId());
            ((RelativeLayout.LayoutParams) durationTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) durationTextView.getLayoutParams()).setMargins(0, 0, (int)(15 * LVATabUtilities.getScreenDensity()), 0);
            durationTextView.setTextColor(Color.rgb(153, 153, 153));
            durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            contentView.addView(durationTextView);

            // Position 3 gives "3|play" when purchased and "3|purchase" otherwise.
            if (purchased)
                playButton.setTag(position + "|play");
            else
                playButton.setTag(position + "|purchase");

        }
        else {

            // Smaller than the 20 dp button above, and its layout params are left as
            // createRoundButton made them.
            ImageButton playButton = LVATabUtilities.createRoundButton("play", (int)(15 * LVATabUtilities.getScreenDensity()), highlightHEX, Color.WHITE);
            playButton.setVisibility(View.VISIBLE);


            if (purchased) {

                // Only VIDEO_DOWNLOADED gives a local-play action. VIDEO_DOWNLOADING and every
                // other status, including never downloaded, get the download icon, the "|download"
                // tag and 10 px of left padding.
                int downloadStatus = videos[position].isDownloaded(context);

                if (downloadStatus == LVAConstants.VIDEO_DOWNLOADING) {
                    playButton.setImageResource(R.drawable.ic_action_download_no_transparency);
                    playButton.setTag(position + "|download");
                    playButton.setPadding(10,0,0,0);
                }
                else if (downloadStatus == LVAConstants.VIDEO_DOWNLOADED) {
                    playButton.setImageResource(R.drawable.ic_action_play_no_transparency);
                    playButton.setTag(position + "|playfromfile");
                }
                else {
                    playButton.setImageResource(R.drawable.ic_action_download_no_transparency);
                    playButton.setTag(position + "|download");
                    playButton.setPadding(10,0,0,0);
                }
            }
            else {
                // Without a purchase the play icon is still shown, but the tag routes the tap to
                // purchase.
                playButton.setImageResource(R.drawable.ic_action_play_no_transparency);
                playButton.setTag(position + "|purchase");
            }
            playButton.setFocusable(false);
            contentView.addView(playButton);
        }

        return rowView;
    }
}
