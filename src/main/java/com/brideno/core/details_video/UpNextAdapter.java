/*
 * Shows a fixed array of LVAVideo items as list rows with title, running time and thumbnail.
 * getView inflates a row only when there is no view to recycle, keeps its views in a ViewHolder
 * tag, and fills them on every call. Thumbnails load through Glide either from a local source or
 * from the medium-size remote URL.
 */
package com.brideno.core.details_video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.LVAVideo;
import com.brideno.core.R;

public class UpNextAdapter extends BaseAdapter {
    private int textColor = 0;
    private LVAVideo[] videos;

    public UpNextAdapter(int textColor, LVAVideo[] videos){
        super();
        this.textColor = textColor;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // The array given to the constructor is used as is; a null array makes this throw.
        return videos.length;
   }

    @Override
    public LVAVideo getItem(int position) {
        return videos[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if the array order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // Inflation uses the shared static context from LVATabUtilities, not the parent's
            // context.
            LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_item_up_next, parent, false);

            //holding views
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvTitle.setTextColor(textColor);
            viewHolder.tvTitle.setTypeface(LVATabUtilities.latoRegular);
            viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            viewHolder.tvDuration.setTextColor(Color.rgb(153, 153, 153));
            viewHolder.tvDuration.setTypeface(LVATabUtilities.latoRegular);
            viewHolder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
            // Cancels any load still pending on the recycled image view, so an earlier row's
            // thumbnail cannot land in this row.
            Glide.clear(viewHolder.ivThumb);
        }

        LVAVideo video = getItem(position);
        viewHolder.tvTitle.setText(video.getDisplayName());
        String runningTime = video.getRunningTimeText();
        // A null or empty running time clears the text, so a recycled row never shows the previous
        // video's time.
        if(!TextUtils.isEmpty(runningTime)){
            viewHolder.tvDuration.setText(runningTime);
        } else {
            viewHolder.tvDuration.setText("");
        }
        // Local thumbnails are loaded from what getThumbnail returns for the context; others from
        // the medium URL.
        if(video.thumbnailIsLocal()){
            Glide.with(LVATabUtilities.context)
                    .load(video.getThumbnail(LVATabUtilities.context))
                    .fitCenter()
                    .into(viewHolder.ivThumb);
        } else {
            Glide.with(LVATabUtilities.context)
                    .load(video.getThumbnailMedium())
                    .fitCenter()
                    .into(viewHolder.ivThumb);
        }

        return convertView;
    }

    private static class ViewHolder{
        public TextView tvTitle;
        public TextView tvDuration;
        public ImageView ivThumb;
    }
}
