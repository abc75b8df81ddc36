/*
 * Binds each video to a row showing thumbnail, title and running time; tapping a row opens that
 * video's details screen. The list comes in through setupData and is handed to the base adapter,
 * which holds the data and calls bind for each visible row.
 */
package com.brideno.watchlistAndFavorites;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Rows of the favourites and watch list pages: thumbnail, title and running time of each video;
 * a tap opens the video's details screen.
 */
public class BrowseAdapter extends BaseAdapter<Video, BrowseAdapter.ViewHolder> {

    /**
     * No inflater: onCreateViewHolder takes one from the list's context.
     */
    public BrowseAdapter() {
        // A null inflater is passed to the base class, since rows are inflated here from each
        // parent's context.
        super(null);
    }

    public void setupData(List<Video> videos) {
        setDataSource(videos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the list attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_up_next, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends BaseHolder<Video> {
        private TextView tvTitle;
        private TextView tvDuration;
        private ImageView ivThumb;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(GetPropertiesApp.getBackground());
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(GetPropertiesApp.getTextNormal());
            tvTitle.setTypeface(LVATabUtilities.latoRegular);
            tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
            tvDuration.setTypeface(LVATabUtilities.latoRegular);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
        }

        @Override
        public void bind(final Video video, int position) {
            tvTitle.setText(video.getTitle());
            // Documents, audio and posts have no running time.
            if (video.getOriginalFilename().toLowerCase().endsWith(".pdf")
                    || video.getOriginalFilename().toLowerCase().endsWith(".mp3")
                    || video.getType().equals("post")) {
                tvDuration.setText("");
            } else {
                tvDuration.setText(video.getVideoEntryTimeText());
            }
            // Falls back to the large thumbnail when there is no medium one; Glide crops it to
            // fill the image view.
            String thumbnail = video.getThumbnailURI("medium");
            if (TextUtils.isEmpty(thumbnail)) {
                thumbnail = video.getThumbnailURI("large");
            }
            Glide.with(itemView.getContext()).load(thumbnail).centerCrop().into(ivThumb);
            // Set on every bind because holders are reused, so each time it replaces the listener
            // of the row's previous video.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tab tab = LVATabUtilities.vidAppTabs.get(video.getTabId());
                    // A video whose tab isn't among the loaded tabs still opens, with a bare tab
                    // carrying only its id.
                    if (tab == null) {
                        tab = new Tab();
                        tab.setTabId(video.getTabId());
                    }
                    Utilities.showDetailsScreen(video, tab, null, -1);
                }
            });
        }
    }
}
