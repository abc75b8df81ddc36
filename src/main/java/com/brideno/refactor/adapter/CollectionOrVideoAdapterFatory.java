/*
 * Chooses the adapter class for a tab from its template name and returns it as a raw BaseAdapter.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.video_tab.CollectionOrVideoAdapter;
import com.brideno.core.video_tab.CollectionOrVideoListener;

public class CollectionOrVideoAdapterFatory {
    public static BaseAdapter getAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, CollectionOrVideoListener listener) {
        // Names must match exactly, with no trimming. Both small-thumbnail names share one
        // adapter, and any other name falls back to CollectionOrVideoAdapter.
        switch (tab.getTemplateName()) {
            case "Videos (Small Thumbnails)":
            case "Videos (Collection Details Small Thumbnail)":
                return new VideoSmallThumbnailsAdapter(inflater, tab, roundButtonWidth, listener);
            case "Videos (Large Thumbnails Transparent Label)":
                return new VideoLargeThumbnailTransparentLabelAdapter(inflater, tab, roundButtonWidth, listener);
            default:
                return new CollectionOrVideoAdapter(inflater, tab, roundButtonWidth, listener);
        }
    }
}
