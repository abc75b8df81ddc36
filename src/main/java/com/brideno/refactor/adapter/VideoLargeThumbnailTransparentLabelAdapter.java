/*
 * Adapter for the large-thumbnail, transparent-label template, inflating
 * item_video_large_thumbnails_transparent_label. Its holder runs the base setup and then shows the
 * preview button, the running time or item count, the thumbnail and the coming-soon state, and
 * wires the go-button listener.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.CollectionOrVideoListener;

public class VideoLargeThumbnailTransparentLabelAdapter extends BaseCollectionOrVideoAdapter {

    public VideoLargeThumbnailTransparentLabelAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, CollectionOrVideoListener listener) {
        super(inflater, tab, roundButtonWidth, listener);
    }

    @Override
    int getLayout() {
        return R.layout.item_video_large_thumbnails_transparent_label;
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    /**
     * Must be called before rows are created, because each holder reads padding only in its
     * constructor.
     */
    @Override
    public void setPadding(int padding) {
        this.padding = padding;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        TabItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final TabItem data, int position) {
            super.bind(data, position);
            setupPreviewButton(data);
            // Pivotshare items show their media count, so 1 gives "1 ITEM" and 3 gives "3 ITEMS".
            // Other items use the entry time of the matching video in the shared map. When the
            // child id is not a known video, they fall back to the item's own running time or
            // sub-tab count.
            setupLabelRunningTime(data, data.getDataSource().equals("Pivotshare") ? data.mediaCount > 1 ? data.mediaCount + " ITEMS" : data.mediaCount + " ITEM"
                    : LVATabUtilities.vidAppVideos.get(data.childId)
                    != null ? LVATabUtilities.vidAppVideos.get(data.childId).getVideoEntryTimeText() : data.getRunningTimeOrNumberOfItemsInSubTabs());

            String thumbnail = data.getThumbnailURI("medium");
            // widthImage here is the holder field set by setupView during super.bind.
            showImageItem(itemView.getContext(), thumbnail, thumbnailImage, loadingIcon, widthImage);

            setupShowOrHideComingSoon(data);

            setupListenerAndGotoButton(data);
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
