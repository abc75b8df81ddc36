/*
 * Binds Video items to up-next rows with a title, an optional time label and a thumbnail, and
 * reports row taps to a listener. Thumbnails go through showImageItem, which waits until an image
 * view has a measured width, then fixes one width and a 16:9 height for every later row. Rows for
 * PDF or MP3 files and for "post" items show no time.
 */
package com.brideno.core.details_video;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;

public class UpNextAdapter2 extends BaseAdapter<Video, BaseHolder> {
    private int textColor = 0;
    private OnItemClickListener listener;
    /**
     * Measured once from the first image view with a width and shared by all rows; heightImage is
     * 9/16 of it.
     */
    private int widthImage = 0;
    private int heightImage = 0;

    public UpNextAdapter2(LayoutInflater inflater, int textColor, OnItemClickListener listener){
        super(inflater);
        this.textColor = textColor;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UpNextAdapter2.ViewHolder(inflater.inflate(R.layout.layout_item_up_next, parent,false));
    }

    class ViewHolder extends BaseHolder<Video> {
        public TextView tvTitle;
        public TextView tvDuration;
        public ImageView ivThumb;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(textColor);
            tvTitle.setTypeface(LVATabUtilities.latoRegular);
            tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
            tvDuration.setTextColor(Color.WHITE);
            // The time label is drawn in white at 9 density-independent pixels.
            tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            tvDuration.setTypeface(LVATabUtilities.latoRegular);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
        }

        @Override
        public void bind(final Video video, final int position) {
            tvTitle.setText(video.getTitle());
            // The file kind is judged by the lower-cased filename suffix, so "CLIP.MP3" also hides
            // the time.
            if(video.getOriginalFilename().toLowerCase().endsWith(".pdf")
                    || video.getOriginalFilename().toLowerCase().endsWith(".mp3")
                    || video.getType().equals("post")){
                tvDuration.setText("");
            } else {
                String time = video.getVideoEntryTimeText();
                if(!TextUtils.isEmpty(time)){
                    tvDuration.setText(time);
                } else {
                    tvDuration.setText("");
                }
            }
            // The medium thumbnail is preferred; when it is null or empty, the large one is used
            // instead.
            String mediumThumbnail = video.getThumbnailURI("medium");
            if(!TextUtils.isEmpty(mediumThumbnail)) {
                showImageItem(mediumThumbnail, ivThumb);
            } else {
                showImageItem(video.getThumbnailURI("large"), ivThumb);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, taps are ignored.
                    if(null != listener){
                        listener.onItemClick(video,position);
                    }
                }
            });
        }
    };

    /**
     * interface to return action click item
     */
    public interface OnItemClickListener{
        void onItemClick(Video vidObj, int position);
    }

    public void showImageItem(final String url, final ImageView imageView){
        // Before the first layout an image view reports width 0, so loading waits for the next
        // draw pass; once widthImage is cached, later rows load at once.
        if(widthImage ==0 && imageView.getWidth()==0) {
            //create a temporary listener to ensure we have width before loading
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so each deferred load runs once;
                    // returning true lets the draw go ahead.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    showImageItem(url,imageView);
                    return true;
                }
            });
        }
        else{
            //we have a valid width, load image
            if(widthImage==0){
                //set width and height of image
                widthImage = imageView.getWidth();
                // A 16:9 height from the measured width: 320 gives 320*9/16 = 180.
                heightImage = widthImage*9/16;
            }
            // The minimum height is applied only above 73 px; a width of 128 gives exactly 72 and
            // leaves the view's height alone.
            if(heightImage!=0 && heightImage>73)
                imageView.setMinimumHeight(heightImage);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide scales to the cached width while keeping the source height unbounded, so the
            // image keeps its aspect ratio.
            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(widthImage,Target.SIZE_ORIGINAL)
                    .into(imageView);
        }
    }
}
