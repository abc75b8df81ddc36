/*
 * Builds the rows of a music list, one new row per call, from an array of videos. Each row's
 * height is a fraction of the current screen height, set by orientation. The row shows the video's
 * thumbnail, loaded through Glide from a resource id, its display name, and a playing icon. The
 * ArrayAdapter base only supplies the row count; all row content is read from the videos array by
 * position.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class LVAMusicViewArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LVAVideo[] videos;
    private final int screenHeight;
    private final int screenWidth;

    public LVAMusicViewArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight) {
        // The string array only sets the count ArrayAdapter reports; its entries stay null, and
        // getView reads from videos instead.
        super(context, R.layout.list_item_music, new String[videos.length]);
        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        
        // These locals come from LVATabUtilities.getScreenSize on every call and hide the
        // constructor's fields of the same name.
        int[] screen = LVATabUtilities.getScreenSize();
        int screenWidth = screen[0];
        int screenHeight = screen[1];
        
        
        View rowView = inflater.inflate(R.layout.list_item_music, parent, false);

        RelativeLayout musicItem = (RelativeLayout) rowView.findViewById(R.id.musicItemRelativeLayout);
        double itemHeight;
        
        int orientation = parent.getResources().getConfiguration().orientation;
        // With a screen height of 1000 px, a landscape row is 750 px tall and a portrait row is
        // 350 px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemHeight = 0.75;
        } else {
            itemHeight = 0.35;
        }
        
        musicItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenHeight * itemHeight)));
        
        
        ImageView musicImage = (ImageView) rowView.findViewById(R.id.musicImage);
        
        // getThumbnail yields a resource id, and boxing it as an Integer makes Glide load it as a
        // resource.
        Glide.with(LVATabUtilities.context)
        .load(Integer.valueOf(videos[position].getThumbnail(context)))
        .fitCenter()
        .into(musicImage);
        
        TextView musicLabel = (TextView) rowView.findViewById(R.id.musicLabel);
        musicLabel.setText(videos[position].getDisplayName());
        musicLabel.setAlpha(0.7f);
        
        ImageView playingIcon = (ImageView) rowView.findViewById(R.id.playingIcon);
        // The icon is a square whose side is 12% of the screen width; a width of 1080 gives 129.6,
        // which is truncated to 129 px.
        playingIcon.setLayoutParams(new RelativeLayout.LayoutParams((int)(screenWidth * 0.12), (int)(screenWidth * 0.12)));
        
        // The icon is made visible only for the row whose filename equals
        // LVAMusicListTab.trackCurrentlyPlaying; other rows keep the visibility set in the layout.
        if (videos[position].getFilename().equals(LVAMusicListTab.trackCurrentlyPlaying)) {
            playingIcon.setVisibility(View.VISIBLE);
        }
        

        return rowView;
    }
}
