/*
 * Adapter for the small-thumbnail templates, inflating item_video_small_thumbnail. Its holder
 * changes the base styling: the title uses the app's text highlight colour, the running-time label
 * is bold and the subtitle is always hidden. It wires the listener without a go button.
 */
package com.brideno.refactor.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.helper.GetPropertiesApp;

public class VideoSmallThumbnailsAdapter extends BaseCollectionOrVideoAdapter {

    public VideoSmallThumbnailsAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, CollectionOrVideoListener listener) {
        super(inflater, tab, roundButtonWidth, listener);
    }

    @Override
    public void setPadding(int padding) {
        // Must be called before rows are created, because each holder reads padding only in its
        // constructor.
        this.padding = padding;
    }

    @Override
    int getLayout() {
        return R.layout.item_video_small_thumbnail;
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        TabItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final TabItem data, int position) {
            super.bind(data, position);
            setupPreviewButton(data);
            // Unlike the large-thumbnail adapter, there is no Pivotshare item count. The running
            // time comes from the shared video map when the child id is known, and otherwise from
            // the item itself.
            setupLabelRunningTime(data, LVATabUtilities.vidAppVideos.get(data.childId)
                    != null ? LVATabUtilities.vidAppVideos.get(data.childId).getVideoEntryTimeText() : data.getRunningTimeOrNumberOfItemsInSubTabs());

            String thumbnail = data.getThumbnailURI("medium");
            showImageItem(itemView.getContext(), thumbnail, thumbnailImage, loadingIcon, widthImage);
            setupShowOrHideComingSoon(data);
            setupListener(data);
            // Resolves to the override below, so the subtitle is always hidden.
            setupSubTitle(data);
        }

        @Override
        protected void setupSubTitle(TabItem data) {
            // The layout must contain labelSubTitle, since there is no null check here.
            labelSubTitle.setVisibility(View.GONE);
        }

        @Override
        protected void setupLabelRunningTime(TabItem data, String runningTime) {
            super.setupLabelRunningTime(data, runningTime);
            // Bold is applied after the base method runs, so it keeps the label's current typeface
            // and the visibility the base method chose.
            labelRunningTime.setTypeface(labelRunningTime.getTypeface(), Typeface.BOLD);
        }

        @Override
        protected void setupTitleText(TabItem data) {
            // Unlike the base version, no text size is set here, so the title keeps the layout's
            // size.
            textView.setTypeface(LVATabUtilities.latoRegular);
            textView.setText(data.getItemNameOrTitle());
            textView.setTextColor(GetPropertiesApp.getTextHighlight());
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void event() {
            super.event();
        }
    }
}
