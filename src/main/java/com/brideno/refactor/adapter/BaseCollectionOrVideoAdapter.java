/*
 * Base for RecyclerView adapters that render a tab's TabItems as thumbnail rows; subclasses choose
 * the item layout and which setup steps each row runs. The constructor reads the tab's template
 * name, asks the subclass for its layout resource and derives title, background and description
 * colours from the shared app properties. The inner holder finds the row's views on creation. Its
 * bind first runs setupView, which sizes the image from the screen and styles the title, and then
 * subclass bind code calls the setup helpers and one of the showImageItem overloads. Each image
 * load goes through Glide and hides the row's loading spinner whether it succeeds or fails.
 */
package com.brideno.refactor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.CollectionOrVideoListener;
import com.brideno.refactor.tablet.UtilityTablet;

public abstract class BaseCollectionOrVideoAdapter extends BaseAdapter<TabItem, BaseHolder<TabItem>> {
    protected CollectionOrVideoListener listener;
    protected Tab tab;
    /**
     * Replaced in the constructor by the tab's trimmed template name; showSmallThumbnails compares
     * against it.
     */
    protected String type = "Videos (Basic Thumbnails)";
    /**
     * Horizontal margin in pixels that each holder applies when it is created, so it must be set
     * before rows are inflated.
     */
    protected int padding = 0;
    /**
     * Adapter-wide image width, cached by the adapter-level showImageItem once a view has been
     * laid out; zero means not yet known.
     */
    protected int widthImage = 0;
    protected int heightImage = 0;
    protected int layout;
    protected int labelFontSize;
    protected int textTitleColor;
    protected int itemBackgroundColor;
    protected int textDescriptionColor;
    protected int roundButtonWidth;



    public BaseCollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, CollectionOrVideoListener listener) {
        super(inflater);
        this.tab = tab;
        this.type = tab.getTemplateName().trim();
        this.roundButtonWidth = roundButtonWidth;
        this.listener = listener;
        labelFontSize = 18;
        // getLayout runs while the base constructor is still executing, so implementations must
        // return a value that does not depend on subclass fields.
        layout = getLayout();

        // HighlightHEX holds hex digits without the leading '#'; Color.parseColor throws
        // IllegalArgumentException if the combined string is not a valid colour.
        textTitleColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        // Any ColorScheme other than Dark, including a missing one, gives the light palette.
        itemBackgroundColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.parseColor("#141414") : Color.WHITE;
        textDescriptionColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;


    }

    /**
     * When there is neither a cached width nor a laid-out view width, the load is postponed to the
     * view's next pre-draw pass and retried from there. Otherwise the first measured width is
     * cached with a 16:9 height, so 320 px wide gives 320*9/16 = 180 px. Glide then loads the
     * image scaled to that width at its original height.
     */
    protected void showImageItem(final Context context, final View parent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
        if (widthImage == 0 && imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself before retrying, so the retry happens once
                    // rather than on every frame.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    BaseCollectionOrVideoAdapter.this.showImageItem(context, parent, url, imageView, loadingIcon);
                    // Returning true lets the current frame draw normally.
                    return true;
                }
            });
        } else {
            if (widthImage == 0) {
                // This is stored in the adapter field, so the first laid-out image fixes the width
                // for every later call on this adapter.
                widthImage = imageView.getWidth();
                heightImage = (widthImage * 9 / 16);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves Glide's normal handling in place; only the spinner is
                    // hidden.
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }
            };
            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .listener(requestListener)
                    .into(imageView);
        }
    }

    /**
     * Loads with a width supplied by the caller. On phones the view's height is set to 16:9 of
     * that width using integer division, so 600 px gives 5400/16 = 337 px, and the image is
     * center-cropped. On tablets the layout height and scale type are left as they are. A failed
     * load shows the no_image_available drawable.
     */
    protected void showImageItem(final Context context, final String url, final ImageView imageView, final ProgressBar loadingIcon, int width) {
        if (!UtilityTablet.isTablet(context)) {
            int height = width * 9 / 16;
            imageView.getLayoutParams().height = height;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingIcon.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingIcon.setVisibility(View.GONE);
                return false;
            }
        };
        Glide.with(LVATabUtilities.context)
                .load(url)
                .fitCenter()
                .error(R.drawable.no_image_available)
                .override(width, Target.SIZE_ORIGINAL)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * True for the two small-thumbnail template names; the check runs against the trimmed type.
     */
    protected boolean showSmallThumbnails() {
        return "Videos (Horizontal Scroll)".equals(type) || "Videos (Small Thumbnails)".equals(type);
    }

    /**
     * Layout resource that each subclass's onCreateViewHolder inflates for every row.
     */
    @LayoutRes
    abstract int getLayout();

    /**
     * Row holder shared by the subclasses; its setup helpers are independent, so a subclass bind
     * calls only the ones its layout supports.
     */
    public class BaseTabItemViewHolder extends BaseHolder<TabItem> {
        ViewGroup mainRL;
        RelativeLayout addGoButtonRL;
        TextView preview, textView, labelRunningTime, labelSubTitle;
        ImageView thumbnailImage, symbolLock;
        ProgressBar loadingIcon, progressBar;
        /**
         * Holder-local width that hides the adapter field of the same name; setupView overwrites
         * it on every bind, and the holder's showImageItem overloads read it.
         */
        int widthImage = 0;

        public BaseTabItemViewHolder(View itemView) {
            super(itemView);

            mainRL = (ViewGroup) itemView.findViewById(R.id.mainRelativeLayout);
            // Margins come from the adapter's padding at creation time only, so later padding
            // changes do not reach existing holders. The cast requires mainRL's layout params to
            // come from a GridLayoutManager.
            if (padding > 0) {

                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) mainRL.getLayoutParams();
                // Only the left and right margins change; top and bottom keep the layout's values.
                layoutParams.setMargins(padding, layoutParams.topMargin, padding, layoutParams.bottomMargin);
            }

            addGoButtonRL = (RelativeLayout) itemView.findViewById(R.id.addGoButtonRL);
            preview = (TextView) itemView.findViewById(R.id.previewText);
            textView = (TextView) itemView.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) itemView.findViewById(R.id.labelRunningTime);
            labelSubTitle = (TextView) itemView.findViewById(R.id.labelSubTitle);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnailImage);
            symbolLock = (ImageView) itemView.findViewById(R.id.symbolLock);
            loadingIcon = (ProgressBar) itemView.findViewById(R.id.loadingIcon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            // Not every row layout has a progress bar, so tinting is skipped when it is absent.
            if (progressBar != null) {
                int highlightColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                // Prefixing 80 to a six-digit colour gives alpha 0x80, about half opacity, for the
                // indeterminate spinner, while the progress drawable gets the opaque highlight.
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#80" + LVATabUtilities.appProperties.get("HighlightHEX")), PorterDuff.Mode.SRC_IN);
                progressBar.getProgressDrawable().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
            }

        }

        @Override
        public void bind(final TabItem data, int position) {
            super.bind(data, position);

            setupView(data);

        }

        /**
         * In portrait (width less than height) the image width is the screen width minus 30 dp; in
         * landscape it is half the screen width minus 30 dp. A 1080 px wide portrait screen at
         * density 3 gives 1080 - 90 = 990 px. The running-time label is set to half the label
         * size, 18 * 0.5 = 9 dip.
         */
        protected void setupView(TabItem data) {
            int[] size = LVATabUtilities.getScreenSize();
            if (size[0] < size[1]) {
                widthImage = size[0] - LVATabUtilities.dpToPx(30);
            } else {
                widthImage = size[0] / 2 - LVATabUtilities.dpToPx(30);
            }
            labelRunningTime.setTypeface(LVATabUtilities.latoRegular);
            labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (labelFontSize * 0.5));

            setupTitleText(data);


        }

        /**
         * Default title style, white at labelFontSize dip; subclasses may override it.
         */
        protected void setupTitleText(TabItem data) {

            textView.setTypeface(LVATabUtilities.latoRegular);
            textView.setText(data.getItemNameOrTitle());
            textView.setTextColor(Color.WHITE);
            Log.e("BRIDENO", "NOT VIDEO SMALL THUMBNAIL");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelFontSize);
        }

        /**
         * Layouts without a preview view are tolerated. The button appears only when the item has
         * a preview video, filled with the highlight colour at CC alpha with 5 px corners, and a
         * tap plays that preview with "0" as the second argument.
         */
        protected void setupPreviewButton(final TabItem data) {
            if (preview != null) {
                if (data.hasPreviewVideo()) {
                    preview.setVisibility(View.VISIBLE);
                    GradientDrawable btn = new GradientDrawable();
                    btn.setColor(Color.parseColor("#CC" + LVATabUtilities.appProperties.get("HighlightHEX")));
                    btn.setCornerRadius(5.0f);
                    preview.setBackground(btn);
                    preview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Video video = data.getPreviewVideo();
                            Log.e("VIDAPP", "Preview VideoId is " + video.getVideoId());
                            Utilities.playVideo(video, "0");
                        }
                    });
                } else {
                    preview.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A null or empty running time hides the label. PDF files and web-view collections hide it
         * even when a value was given, because that check runs last.
         */
        protected void setupLabelRunningTime(TabItem data, String runningTime) {
            Log.d("VIDAPP", "setupLabelRunningTime: " + runningTime);
            if (!TextUtils.isEmpty(runningTime)) {
                labelRunningTime.setText(runningTime);
                labelRunningTime.setVisibility(View.VISIBLE);
            } else {
                labelRunningTime.setVisibility(View.GONE);
            }

            if (data.isPdfFile() || data.isWebViewCollection()) {
                labelRunningTime.setVisibility(View.GONE);
            }

        }

        /**
         * The coming-soon view is updated only for purchased items; otherwise it keeps whatever
         * state the layout or an earlier bind left on this recycled view.
         */
        protected void setupShowOrHideComingSoon(TabItem data) {
            if (Utilities.isItemPurchased(data.getType(), data.getChildId())) {
                LVATabUtilities.showOrHideComingSoon(itemView.findViewById(R.id.coming_soon), data.getChildId(), null);
            }
        }

        /**
         * Variant for layouts with a go button; it also passes the running-time label to the
         * listener.
         */
        protected void setupListenerAndGotoButton(TabItem data) {
            if (listener != null) {
                listener.setUpTabItem(data, mainRL, addGoButtonRL, labelRunningTime, symbolLock);
            }
        }

        /**
         * Variant for layouts without a go button.
         */
        protected void setupListener(TabItem data) {
            if (listener != null) {
                listener.setUpTabItem(data, mainRL, symbolLock);
            }
        }

        /**
         * Uses the same deferral logic as the adapter-level method but reads the holder's
         * widthImage. Because setupView sets that value on every bind, the pre-draw path is taken
         * only if it came out as zero. The computed height still goes to the adapter's
         * heightImage.
         */
        protected void showImageItem(final Context context, final View parent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
            if (widthImage == 0 && imageView.getWidth() == 0) {
                final ViewTreeObserver vto = imageView.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The unqualified call resolves to this holder's own overload, not the
                        // adapter's.
                        showImageItem(context, parent, url, imageView, loadingIcon);
                        return true;
                    }
                });
            } else {
                if (widthImage == 0) {
                    widthImage = imageView.getWidth();
                    heightImage = (widthImage * 9 / 16);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingIcon.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingIcon.setVisibility(View.GONE);
                        return false;
                    }
                };
                Glide.with(LVATabUtilities.context)
                        .load(url)
                        .fitCenter()
                        .override(widthImage, Target.SIZE_ORIGINAL)
                        .listener(requestListener)
                        .into(imageView);
            }
        }

        /**
         * Skipped when the layout has no subtitle view. Subtitle text is rendered as HTML, and an
         * empty subtitle hides the label. An item with no video leaves the label's visibility as
         * it was.
         */
        protected void setupSubTitle(TabItem data) {
            if (labelSubTitle != null) {
                labelSubTitle.setTextColor("Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK);
                Video video = data.getVideo();
                if (video != null) {
                    String subTitle = video.getSubtitle();
                    if (!TextUtils.isEmpty(subTitle)) {
                        labelSubTitle.setText(Html.fromHtml(subTitle));
                        labelSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        labelSubTitle.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Holder version of the explicit-width load; it matches the adapter-level overload except
         * that it sets no error drawable.
         */
        protected void showImageItem(final Context context, final String url, final ImageView imageView, final ProgressBar loadingIcon, int width) {
            if (!UtilityTablet.isTablet(context)) {
                int height = width * 9 / 16;
                imageView.getLayoutParams().height = height;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }
            };
            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(width, Target.SIZE_ORIGINAL)
                    .listener(requestListener)
                    .into(imageView);
        }
    }
}
