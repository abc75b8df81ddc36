/*
 * Builds one rounded card per chapter video for a grid. Each card shows the video's display name
 * and an ImageView from the layout whose icon and tag, for example "2|download", depend on the
 * single-full-video check, purchase state and download status. Text and card colours come from
 * viewProperties through LVATabUtilities.getPropertyTabAppDefault and are parsed with
 * Color.parseColor. In landscape, the first card gets a top margin and the last gets bottom
 * padding.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class LVAGridChaptersArrayAdapter extends ArrayAdapter<String> {


    private final Context context;
    Map<String,String> viewProperties;
    private final LVAVideo[] videos;
    private Boolean purchased;
    private int screenWidth, screenHeight;
    private Boolean singleFullVideo;

    public LVAGridChaptersArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, Map<String,String> viewProperties, Boolean purchased) {
        // The null-filled array only makes getCount equal videos.length; row content is read from
        // videos by position.
        super(context, R.layout.list_item_no_image, new String[videos.length]);

        this.context = context;
        this.viewProperties = viewProperties;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.purchased = purchased;
        // Decided once, so all cards share one icon mode.
        singleFullVideo = LVATabUtilities.singleFullVideo(videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new card is inflated on every call, and convertView is ignored.
        View rowView = inflater.inflate(R.layout.grid_chapters_item_no_image, parent, false);

        RelativeLayout theRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);

        // in landscape, add space above the first item and below the last one
        if (position == 0 && parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((RelativeLayout.LayoutParams) theRelativeLayout.getLayoutParams()).setMargins(0, (int)(20 * parent.getResources().getDisplayMetrics().density + 0.5f), 0, 0);

        }
        else if (position == videos.length- 1 && parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Uses the tab bar height plus 20 raw pixels, while the first card's margin is 20 dp
            // (60 px at density 3). With a single video, position 0 takes the first branch, so
            // this padding is never applied.
            rowView.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight() + 20);
        }

        TextView textView = (TextView) rowView.findViewById(R.id.label);

        textView.setText(videos[position].getDisplayName());
        textView.setPadding((int)Math.round(screenHeight * 0.01) * 2, 2, 0, 2);
        // The property must hold text that Color.parseColor accepts, such as "#555555", or parsing
        // throws.
        textView.setTextColor(Color.parseColor(LVATabUtilities.getPropertyTabAppDefault("ChapterViewCellTextHEX", viewProperties, "")));



        // GradientDrawable needs a colour array, so repeating one colour yields a solid fill.
        int color =	Color.parseColor(LVATabUtilities.getPropertyTabAppDefault("ChapterViewCellHEX", viewProperties, ""));
        int[] colors = { color , color };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        // A 27 dp radius converted with rounding: density 2.0 gives 54.5, cast to 54 px.
        gd.setCornerRadius((int)(27.0 * parent.getResources().getDisplayMetrics().density + 0.5));
        theRelativeLayout.setBackgroundDrawable(gd);

        ImageView theImageView = (ImageView) rowView.findViewById(R.id.downloadSymbol);

        // Visibility is left as the layout defines it here, whereas the other branch forces
        // VISIBLE.
        if (singleFullVideo) {
            theImageView.setImageResource(R.drawable.ic_action_play_no_transparency);
            if (purchased)
                theImageView.setTag(position + "|play");
            else
                theImageView.setTag(position + "|purchase");
        }
        else {
            theImageView.setVisibility(View.VISIBLE);
            if (purchased) {
                // Only VIDEO_DOWNLOADED maps to "|playfromfile". Downloading and any other status
                // show the download icon with 10 px of left padding.
                int downloadStatus = videos[position].isDownloaded(context);
                if (downloadStatus == LVAConstants.VIDEO_DOWNLOADING) {
                    theImageView.setImageResource(R.drawable.ic_action_download_no_transparency);
                    theImageView.setTag(position + "|download");
                    theImageView.setPadding(10,0,0,0);
                }
                else if (downloadStatus == LVAConstants.VIDEO_DOWNLOADED) {
                    theImageView.setImageResource(R.drawable.ic_action_play_no_transparency);
                    theImageView.setTag(position + "|playfromfile");
                }
                else {
                    theImageView.setImageResource(R.drawable.ic_action_download_no_transparency);
                    theImageView.setTag(position + "|download");
                    theImageView.setPadding(10,0,0,0);
                }
            }
            else {
                // An unpurchased video shows the play icon, but its tag asks for a purchase.
                theImageView.setImageResource(R.drawable.ic_action_play_no_transparency);
                theImageView.setTag(position + "|purchase");
            }

        }

        return rowView;
    }
}
