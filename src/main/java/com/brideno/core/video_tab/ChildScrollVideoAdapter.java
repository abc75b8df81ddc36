/*
 * Shows a tab's items as a scrolling list of cards. The adapter picks one of two item layouts by
 * type, and each holder's bind fills in a card's title, a running-time or item-count label and its
 * margins, then passes the card to the CollectionOrVideoListener. Thumbnails go through
 * showImageItem, which waits for the first measured image width, caches it in the adapter and asks
 * Glide for images scaled to that width. Background and text colors are fixed in the constructor
 * from the app's color scheme and shared by all holders.
 */
package com.brideno.core.video_tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TextResourceProvider;

import java.util.List;

public class ChildScrollVideoAdapter extends
        BaseAdapter<TabItem, BaseHolder<TabItem>> {
    private CollectionOrVideoListener listener;
    /**
     * Layout resource inflated for every holder, chosen by getLayout from type.
     */
    private int layout;
    // type 1 uses the horizontal scroll layout, type 2 keeps the item margins unchanged
    private int type = 0;

    private Tab tab;
    /**
     * Image width taken from the first laid-out thumbnail and reused for all later loads; 0 means
     * not yet measured.
     */
    private int widthImage = 0;
    private int textDescriptionColor;
    private int itemBackgroundColor;

    public ChildScrollVideoAdapter(LayoutInflater inflater, Tab tab,
                                   CollectionOrVideoListener listener) {
        super(inflater);
        this.tab = tab;
        layout = getLayout();
        this.listener = listener;
        // A "Dark" ColorScheme gives the dark background with white text. Any other value, or
        // none, gives a white background with the app's normal text color.
        if ("Dark".equals(LVATabUtilities.appProperties
                .get("ColorScheme")))
            itemBackgroundColor = Color.parseColor("#141414");
        else
            itemBackgroundColor = Color.WHITE;
        if ("Dark".equals(LVATabUtilities.appProperties
                .get("ColorScheme")))
            textDescriptionColor = Color.WHITE;
        else
            textDescriptionColor = GetPropertiesApp.getTextNormal();
    }

    public ChildScrollVideoAdapter(LayoutInflater inflater, Tab tab, int type,
                                   CollectionOrVideoListener listener) {
        this(inflater, tab, listener);
        this.type = type;
        // Recomputed because the delegated constructor chose the layout while type was still 0.
        layout = getLayout();
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemChildScrollViewHolder(
                inflater.inflate(layout, parent, false));
    }

    @Override
    public void onViewRecycled(BaseHolder<TabItem> holder) {
        super.onViewRecycled(holder);
        if (holder.getImageView() != null) {
            // Cancels any pending Glide load on the reused view, so an image requested for an
            // earlier position cannot land in the new one.
            Glide.clear(holder.getImageView());
        }
    }

    public int getLayout() {
        // Type 1 gets the horizontal scroll layout; every other value, including the default 0,
        // gets the regular one.
        return type != 1 ? R.layout.item_child_video_scroll : R.layout.item_child_video_horizontal_scroll;
    }

    @Override
    public void setDataSource(List<TabItem> data) {
        super.setDataSource(data);
    }

    /**
     * show tabitem image
     */
    public void showImageItem(final Context context, final RelativeLayout parent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
        // Before the first layout pass both the cached width and the view's own width are 0, so
        // the load waits until just before drawing, when the view has been measured.
        if (widthImage == 0 && imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so it fires once, and the re-entry below
                            // starts only one load.
                            imageView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            showImageItem(context, parent, url, imageView, loadingIcon);
                            return true;
                        }
                    });
        } else {
            // Only the first measured width is cached; later items reuse it even if their own view
            // width differs.
            if (widthImage == 0)
                widthImage = imageView.getWidth();

            // Target.SIZE_ORIGINAL is Glide's original-size value, so only the width limits fitCenter
            // scaling.
            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // The spinner is hidden on failure as well as on success. Returning
                            // false leaves Glide's own error handling in place.
                            loadingIcon.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            loadingIcon.setVisibility(View.GONE);
                            // Returning false lets Glide set the drawable on the image view
                            // itself.
                            return false;
                        }
                    }).into(imageView);
        }
    }


    public class TabItemChildScrollViewHolder extends BaseHolder<TabItem> {
        TextView textView;
        TextView labelRunningTime;
        ImageView thumbnailImage;
        ImageView symbolLock;
        ProgressBar loadingIcon;
        RelativeLayout mainRL;
        RelativeLayout thumbnailRL;

        public TabItemChildScrollViewHolder(View v) {
            super(v);
            mainRL = (RelativeLayout) v
                    .findViewById(R.id.mainRelativeLayout);
            thumbnailRL = (RelativeLayout) v
                    .findViewById(R.id.thumbnailRL);
            // The background color is the same for every item, so it is set once when the holder
            // is created rather than in bind.
            thumbnailRL.setBackgroundColor(itemBackgroundColor);
            textView = (TextView) v.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) v
                    .findViewById(R.id.labelRunningTime);
            thumbnailImage = (ImageView) v
                    .findViewById(R.id.thumbnailImage);
            symbolLock = (ImageView) v
                    .findViewById(R.id.symbolLock);
            loadingIcon = (ProgressBar) v
                    .findViewById(R.id.loadingIcon);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem dataItem, int position) {
            super.bind(dataItem, position);
            textView.setTypeface(LVATabUtilities.latoRegular);
            textView.setText(dataItem.getItemNameOrTitle());
            // labelRunningTime is null-checked throughout because findViewById returns null when
            // the inflated layout has no such view.
            if (labelRunningTime != null)
                labelRunningTime.setTypeface(LVATabUtilities.latoRegular);
            textView.setTextColor(textDescriptionColor);


            Video video = dataItem.getVideo();
            if (video != null && labelRunningTime != null) {
                //running time of the video
                if (TextUtils.isEmpty(video.getVideoEntryTimeText()) || video.getVideoEntryTimeText().equals("00:00"))
                    labelRunningTime.setVisibility(View.GONE);//no text for time
                else {
                    labelRunningTime.setText(video.getVideoEntryTimeText());
                    labelRunningTime.setVisibility(View.VISIBLE);
                }
            } else if (dataItem.getType().equals("tab") || dataItem.getType().equals("collection")) {
                if (labelRunningTime != null) {
                    String runningText;

                    if (dataItem.getDataSource().equals("Pivotshare")) {
                        if (dataItem.mediaCount > 1)
                            runningText = dataItem.mediaCount + TextResourceProvider.getLabelCollectionVideos(true);
                        else
                            runningText = dataItem.mediaCount + TextResourceProvider.getLabelCollectionVideos(false);
                    } else
                        runningText = dataItem.getRunningTimeOrNumberOfItemsInSubTabs();

                    // When the text is empty, the label is neither filled nor made visible.
                    if (!TextUtils.isEmpty(runningText)) {
                        labelRunningTime.setText(
                                runningText
                                        .toLowerCase());
                        labelRunningTime.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (labelRunningTime != null)
                    labelRunningTime.setVisibility(View.GONE);//no text for time
            }
            // Stores this adapter's tab id on the item itself before the listener runs.
            dataItem.setTabId(tab.getTabId());

            // The listener receives the card's root layout and lock icon to finish per-item setup.
            if (listener != null)
                listener.setUpTabItem(dataItem, mainRL, symbolLock);


            //displaying thumbnail
            String url = dataItem.getThumbnailURI("medium");

            showImageItem(itemView.getContext(), thumbnailRL, url, thumbnailImage, loadingIcon);
            // Margins are written on every bind because recycled holders keep the params from
            // their previous position. Unless type is 2, only the last item gets a 15dp right
            // margin: with 5 items, position 4 gets 15dp and positions 0 to 3 get 0.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mainRL.getLayoutParams();
            if (type != 2) {
                if (position == getItemCount() - 1)
                    params.setMargins(params.leftMargin, params.topMargin, LVATabUtilities.dpToPx(15), params.bottomMargin);
                else
                    params.setMargins(params.leftMargin, params.topMargin, 0, params.bottomMargin);
            }
            // Runs last so it overrides any VISIBLE set above: PDF files and web-view collections
            // never show the label.
            if ((dataItem.isPdfFile() || dataItem.isWebViewCollection()) && labelRunningTime != null) {
                labelRunningTime.setVisibility(View.GONE);
            }

        }

    }


}
