/*
 * Renders a tab's TabItem rows in a RecyclerView, choosing a row layout and holder class from the
 * tab's trimmed template name and its data source. The constructor caches the layout id from
 * getLayout() once, and onCreateViewHolder, getItemViewType and the holders all branch on that
 * cached id and on the template string. Holders fill in titles, running times or item counts, load
 * thumbnails through the two showImageItem helpers, and pass their views to the
 * CollectionOrVideoListener. Nested horizontal lists are built with ChildScrollVideoAdapter. The
 * adapter-wide widthImage, heightImage and roundButtonWidth fields are shared by all holders, so
 * values one row writes affect rows created or bound later.
 */
package com.brideno.core.video_tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.Feature;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.ScaleCircleNavigator;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.refactor.tablet.UtilityTablet;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class CollectionOrVideoAdapter extends BaseAdapter<TabItem, BaseHolder<TabItem>>{
    /**
     * Replaced in the constructor by the tab's trimmed template name. Every layout and holder
     * branch compares against these exact strings, so a template name that matches none of them
     * falls through to the default layouts.
     */
    private String type = "Videos (Basic Thumbnails)";
    private Tab tab;
    private int labelFontSize, roundButtonWidth;
    private int textTitleColor, textDescriptionColor, itemBackgroundColor;
    private CollectionOrVideoListener listener;
    /**
     * Layout resource id, resolved once in the constructor from type and the data source. Changing
     * the template later has no effect on this value.
     */
    private int layout;

    /**
     * Read only when a TabItemViewHolder is constructed, so setPadding must be called before rows
     * are created for the margins to apply.
     */
    private int padding = 0;

    public CollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int buttonWidth, CollectionOrVideoListener mListener) {
        super(inflater);
        this.tab = tab;
        // Trimming lets a template name with stray leading or trailing whitespace still match the
        // literal strings used below.
        type = tab.getTemplateName().trim();
        roundButtonWidth = buttonWidth;
        this.listener = mListener;

        // Used as the dp size of titles, at half size for running-time labels, and as the base of
        // the round button width in the button templates.
        labelFontSize = 18;
        // getLayout() reads both type and tab, so it must run after both are assigned.
        layout = getLayout();

        // HighlightHEX is stored without a leading '#'. Color.parseColor throws
        // IllegalArgumentException if the property is missing or is not a valid hex colour.
        textTitleColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
        // Any ColorScheme other than exactly "Dark", including a missing value, gives the light
        // scheme: a white item background and black description text.
        itemBackgroundColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.parseColor("#141414") : Color.WHITE;
        textDescriptionColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;
    }

    @Override
    public void setPadding(int padding){
        // Only stored here. TabItemViewHolder applies it as left and right margins when each
        // holder is constructed.
        this.padding = padding;
    }

    /**
     * Horizontal-scroll templates always get the scroll holder. The mixed template's Pivotshare
     * layout splits on the view type from getItemViewType(). All other layouts are chosen by
     * layout id alone.
     */
    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        if(type.equals("Videos (Horizontal Scroll)") || type.equals("Videos (Collection Details Horizontal Scroll)")){
            return new TabItemScrollViewHolder(inflater.inflate(layout, parent, false));
        } else {
            // Only the mixed template of a Pivotshare tab gets this layout in getLayout(); its other
            // sources get the small-thumbnail layout, which getItemViewType() does not split.
            if(layout == R.layout.item_video_horizontal_vertical_scroll){
                // viewType comes from getItemViewType: 0 is the featured-media row, 1 is the
                // featured-collections row, and any other value is a regular item.
                if (viewType == 0){
                    return new FeatureViewPagerHolder(inflater.inflate(R.layout.item_child_feature_media, parent, false));
                } else if(viewType == 1) {
                    // The holder keeps the view type, which is 1 here, and later hands it on to
                    // its ChildScrollVideoAdapter.
                    return new HorizontalVerticalScrollViewHolder(inflater.inflate(layout, parent, false), viewType);
                } else {
                    return new TabItemChildScrollViewHolder(inflater.inflate(R.layout.item_child_video_vertical_scroll, parent, false));
                }
            } else {
                if (layout == R.layout.item_child_video_vertical_scroll) {
                    return new TabItemChildScrollViewHolder(inflater.inflate(R.layout.item_child_video_vertical_scroll, parent, false));
                } else if (layout == R.layout.item_child_video_large_thumbnails_top_title) {
                    return new LargeThumbnailsTopTitleViewHolder(inflater.inflate(R.layout.item_child_video_large_thumbnails_top_title, parent, false));
                } else {
                    return new TabItemViewHolder(inflater.inflate(layout, parent, false));
                }
            }
        }
    }

    /**
     * Maps the template name to a layout id in two steps: a string switch to a numeric slot, then
     * the slot to a layout. Names not listed, such as "Videos (Small Thumbnails)", keep pos at -1
     * and reach the default case. For example, "Videos (Basic Thumbnails)" with a global data
     * source of "Pivotshare" gets slot 3 and then item_child_video_vertical_scroll, which
     * onCreateViewHolder pairs with TabItemChildScrollViewHolder.
     */
    public int getLayout() {
        int pos = -1;
        switch (type){
            case "Videos (Large Thumbnails)" : pos=0;break;
            case "Videos (Horizontal Scroll)" : pos=1;break;
            case "Videos (Collection Details Horizontal Scroll)" : pos=2;break;
            case "Videos (Basic Thumbnails)" : pos=3;break;
            case "Videos (Basic Thumbnails With Button)" : pos=4;break;
            // The comparison is literal, so the template name must contain the text "&amp;"
            // exactly as written here.
            case "Videos (Horizontal &amp; Vertical Scroll)" : pos=5;break;
            case "Videos (Large Thumbnails No Button)" : pos=6;break;
            case "Videos (Large Thumbnails Transparent Label)" : pos=7;break;
            case "Videos (Large Thumbnails With Button)" : pos=8;break;
            case "Videos (Collection Details Large Thumbnail With Button)" : pos=9;break;
            case "Videos (Collection Details Large Thumbnail No Button)" : pos=10;break;
            case "Videos (Large Thumbnails Top Title)" : pos=11;break;
        }

        switch (pos) {
            case 0:
                return R.layout.item_video_large_thumbnail;
            case 1:
            case 2:
                return R.layout.item_video_horizontal_scroll;
            case 3:
                // Slot 3 and the default case check the global data source from LVATabUtilities.
                // Slot 5 checks this tab's own data source instead.
                return LVATabUtilities.getDataSource().equals("Pivotshare") ? R.layout.item_child_video_vertical_scroll : R.layout.item_video_basic_thumbnail;
            case 4:
            case 9:
            case 10:
                return R.layout.item_video_basic_thumbnail_with_button;
            case 5:
                if(tab.getDataSource().equals("Pivotshare")){
                    return R.layout.item_video_horizontal_vertical_scroll;
                } else {
                    return R.layout.item_video_small_thumbnail;
                }
            case 6:
            case 7:
                return R.layout.item_video_large_thumbnail_no_button;
            case 8:
                return R.layout.item_video_large_thumbnail_with_button;
            case 11:
                return R.layout.item_child_video_large_thumbnails_top_title;
            default:
                // Unlisted templates get the vertical-scroll child layout only for a global
                // Pivotshare source outside the "SearchScreen" tab. For example, a search screen
                // always gets the small-thumbnail layout here.
                return LVATabUtilities.getDataSource().equals("Pivotshare") && !tab.getTabId().equals("SearchScreen") ? R.layout.item_child_video_vertical_scroll : R.layout.item_video_small_thumbnail;
        }
    }

    /**
     * Decides whether bind methods request the "small" or the "medium" thumbnail URI. "Videos
     * (Small Thumbnails)" matches here even though getLayout() handles it through its default
     * case.
     */
    public boolean showSmallThumbnails() {
        return type.equals("Videos (Horizontal Scroll)") || type.equals("Videos (Small Thumbnails)");
    }

    @Override
    public int getItemViewType(int position) {
        // Only the mixed Pivotshare layout splits rows by childId. For example, "featuredMediaTab"
        // gives 0 and a FeatureViewPagerHolder, "featuredCollectionsTab" gives 1, and any other id
        // gives 2. getChildId() must not be null.
        if(layout == R.layout.item_video_horizontal_vertical_scroll){
            return dataSource.get(position).getChildId().equals("featuredMediaTab")
                    ? 0 : dataSource.get(position).getChildId().equals("featuredCollectionsTab")
                    ? 1 : 2;
        }
        // For every other layout the base type is returned, and onCreateViewHolder ignores it
        // there.
        return super.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(BaseHolder<TabItem> holder) {
        super.onViewRecycled(holder);
        // Cancels a pending child-list load so its result is not put into a holder that is about
        // to show another row. A cancelled AsyncTask calls onCancelled instead of onPostExecute.
        if(holder instanceof TabItemScrollViewHolder){
            TabItemScrollViewHolder itemScrollViewHolder = (TabItemScrollViewHolder) holder;
            if (itemScrollViewHolder.syncDataItem != null && !itemScrollViewHolder.syncDataItem.isCancelled()) {
                itemScrollViewHolder.syncDataItem.cancel(true);
                itemScrollViewHolder.syncDataItem = null;
            }
        }
        if(holder.getImageView() != null){
            // Stops any in-flight Glide request for this view, so a late image from the previous
            // item does not land on the rebound row.
            Glide.clear(holder.getImageView());
            // The first recycled holder's laid-out image height seeds heightImage when
            // showImageItem has not set it yet. Holders constructed later use it as their minimum
            // thumbnail height.
            if(heightImage == 0) heightImage = holder.getImageView().getHeight();
        }
    }

    /**
     * Adapter-wide. The first showImageItem overload fixes it from the first measured image width
     * and reuses it for every later load. LargeThumbnailsTopTitleViewHolder.bind also writes this
     * field, since that holder declares no width of its own.
     */
    private int widthImage = 0;
    /**
     * Set to a 16:9 height from widthImage. For example, a width of 1080 gives 1080 * 9 / 16 = 607
     * in integer arithmetic.
     */
    private int heightImage = 0;

    /**
     * Loads url into imageView at the shared widthImage and hides loadingIcon when the request
     * finishes either way. If no width is known yet, it defers itself until the view's next
     * pre-draw.
     */
    public void showImageItem(final Context context, final View parent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
        // Wait for the first layout pass when the image width is not known yet
        if(this.widthImage == 0 && imageView.getWidth() == 0){
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself before retrying. If the view is still unmeasured
                    // on the retry, a fresh listener is registered for the following frame.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    showImageItem(context, parent, url, imageView, loadingIcon);
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        } else {
            // Only the first measured view sets the shared width. Later views of a different width
            // still load at this size.
            if (this.widthImage == 0) {
                this.widthImage = imageView.getWidth();
                this.heightImage = this.widthImage * 9 / 16;
            }

            // CENTER_CROP crops the fitted bitmap to fill the view's bounds.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Target.SIZE_ORIGINAL is Glide's original-size marker, so only the width bounds the
            // request.
            Glide.with(LVATabUtilities.context).load(url).fitCenter().override(widthImage, Target.SIZE_ORIGINAL).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide continue its normal handling and set the drawable
                    // into the view.
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // The spinner is hidden on failure too. Returning false leaves the error
                    // handling to Glide's defaults.
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Loads a thumbnail at a width chosen by the caller instead of the shared widthImage. On
     * phones the view height is set to 16:9 of that width, for example imageWidth 990 gives 990 *
     * 9 / 16 = 556.
     */
    public void showImageItem(Context context, View parent, String url, final ImageView imageView, final ProgressBar loadingIcon, int imageWidth) {
        if(!UtilityTablet.isTablet(context)){
            int height = imageWidth * 9 / 16;
            imageView.getLayoutParams().height = height;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // On tablets parent must not be null, and its own parent must accept RelativeLayout
            // params. FIT_XY stretches the image to fill the fixed 200 dp box.
            parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LVATabUtilities.dpToPx(200)));
            parent.setBackgroundColor(Color.WHITE);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Glide.with(LVATabUtilities.context).load(url).fitCenter().override(imageWidth, Target.SIZE_ORIGINAL).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadingIcon.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                loadingIcon.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    /**
     * A banner row that pages through IntegrationPivotshare.featureMedia. Its height is derived
     * from the first banner's image, and it advances on a timer while attached.
     */
    class FeatureViewPagerHolder extends BaseHolder<TabItem>{
        private Context context;
        private RelativeLayout layoutFeatureMedia;
        private ViewPager viewPager;
        private FeatureViewPagerAdapter viewPagerAdapter = null;
        private MagicIndicator magicIndicator;
        /**
         * viewPagerCurrentPos is the page applied when the adapter and indicator are set up.
         * maxPage is the feature count set in bind, and the auto-advance wraps to page 0 when it
         * reaches that count.
         */
        private int viewPagerCurrentPos = 0, nextPage = 0, maxPage = 0;
        /**
         * Milliseconds before the first advance and between later advances, which is 12 seconds.
         */
        private final long DELAY_MS = 12000;
        private Timer timer;
        private int imageWidth, imageHeight;

        public FeatureViewPagerHolder(View itemView) {
            super(itemView);
            layoutFeatureMedia = (RelativeLayout) itemView.findViewById(R.id.rl_feature_media);
            viewPager = (ViewPager) itemView.findViewById(R.id.vp_image);
            magicIndicator = (MagicIndicator) itemView.findViewById(R.id.magic_indicator);
            context = itemView.getContext();

            // Auto-advance the feature pager, wrapping back to the first page
            final Handler handler = new Handler();
            final Runnable update = new Runnable() {
                public void run() {
                    // Wraps after the last page. For example, with maxPage 3 and page 2 showing,
                    // nextPage becomes 3, equals maxPage, and resets to 0.
                    nextPage = viewPager.getCurrentItem()+1;
                    if (nextPage == maxPage) {
                        nextPage = 0;
                    }
                    viewPager.setCurrentItem(nextPage, true);
                }
            };
            // Ticks only while the row is on screen: taking it off the window (recycled, or its
            // screen closed) cancels the timer and putting it back starts a new one. Rebinding
            // does not add another ticker.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // A new Timer is made on each attach because a cancelled java.util.Timer
                    // cannot schedule further tasks.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs off the main thread, so the page change is posted to
                            // the Handler rather than run directly.
                            handler.post(update);
                        }
                    }, DELAY_MS, DELAY_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    timer.cancel();
                }
            });
        }

        /**
         * Does anything only for Pivotshare items when tab is set. It waits for the pager's
         * pre-draw, loads the first feature's "large" background only to learn its size, and then
         * sizes the pager and indicator and attaches FeatureViewPagerAdapter.
         */
        @Override
        public void bind(final TabItem item, int position) {
            super.bind(item, position);
            if (tab != null && item.getDataSource().equals("Pivotshare")) {
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                final Display display = wm.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                final int screenWidth = outMetrics.widthPixels;
                // This holds the same list object as the static field, so maxPage reflects its
                // size at bind time.
                final List<Feature> featureItems = IntegrationPivotshare.featureMedia;
                maxPage = featureItems.size();
                viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                        // With no features the row keeps its inflated layout and no adapter is
                        // set.
                        if (featureItems.isEmpty()) {
                            return true;
                        }
                        String srcImg = (String) featureItems.get(0).getBackground().get("large");
                        // A detached ImageView used only as the Glide target. Because the request
                        // sets its size through override(), it does not wait for this view to be
                        // measured.
                        final ImageView imageView = new ImageView(context);
                        Glide.with(LVATabUtilities.context).load(srcImg).fitCenter().override(screenWidth, Target.SIZE_ORIGINAL).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                imageWidth = resource.getIntrinsicWidth();
                                imageHeight = resource.getIntrinsicHeight();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                // Scales the image's aspect ratio to the screen width and adds a
                                // sixth of the width for the indicator area. For example, a
                                // 1080-wide screen and a 1920x1080 image give 1080 * 1080 / 1920 =
                                // 607, plus 180, for 787.
                                layoutParams.height = screenWidth * imageHeight / imageWidth + screenWidth / 6;
                                viewPager.setLayoutParams(layoutParams);
                                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) magicIndicator.getLayoutParams();
                                // Places the indicator a tenth of the height above the bottom. For
                                // a height of 787 that is 787 - 78 = 709.
                                layoutParams2.topMargin = layoutParams.height - layoutParams.height / 10;
                                magicIndicator.setLayoutParams(layoutParams2);
                                if (featureItems != null && featureItems.size() > 0) {
                                    layoutFeatureMedia.setVisibility(View.VISIBLE);
                                    viewPagerAdapter = new FeatureViewPagerAdapter(context, featureItems, listener, tab, imageWidth, imageHeight);
                                    viewPager.setAdapter(viewPagerAdapter);
                                    // With a single feature no indicator is built.
                                    if(featureItems.size() > 1){
                                        initMagicIndicator(featureItems);
                                    }
                                    viewPager.setCurrentItem(viewPagerCurrentPos, false);
                                }
                                // Returning false lets Glide put the drawable into the detached
                                // ImageView as usual.
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // If the image fails, the pager stays at its inflated size and no
                                // adapter is attached.
                                return false;
                            }
                        }).into(imageView);
                        // Returning true lets the current frame draw while the image loads.
                        return true;
                    }
                });
            }
        }

        /**
         * One circle per feature. ViewPagerHelper.bind forwards the pager's scroll and selection
         * events so the indicator follows page changes, including auto-advances.
         */
        private void initMagicIndicator(List<Feature> featureItems) {
            ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(context);
            scaleCircleNavigator.setCircleCount(featureItems.size());
            scaleCircleNavigator.onPageSelected(viewPagerCurrentPos);
            magicIndicator.setNavigator(scaleCircleNavigator);
            ViewPagerHelper.bind(magicIndicator, viewPager);
        }
    }

    /**
     * The featured-collections row: two fixed headers and a horizontal list of the items in the
     * "FeaturedCollections" child tab.
     */
    class HorizontalVerticalScrollViewHolder extends BaseHolder<TabItem> {
        /**
         * This int shadows the adapter's template-name field, so inside this holder "type" refers
         * to the view type.
         */
        int type = 1;
        TextView textView, latestVideosLabel;
        RecyclerView recyclerView;

        public HorizontalVerticalScrollViewHolder(View itemView, int type) {
            super(itemView);
            this.textView = (TextView)itemView.findViewById(R.id.labelTextView);
            this.latestVideosLabel = (TextView)itemView.findViewById(R.id.latestVideosLabel);
            this.recyclerView = (RecyclerView)itemView.findViewById(R.id.itemRecyclerView);
            this.type = type;
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);

            int headerLabelColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;
            textView.setTextColor(headerLabelColor);
            textView.setTypeface(LVATabUtilities.latoRegular);

            latestVideosLabel.setTextColor(headerLabelColor);
            latestVideosLabel.setTypeface(LVATabUtilities.latoRegular);

            textView.setText("Featured Collections");
            latestVideosLabel.setText("Latest Videos");

            if(tab != null){

                // The tab's item map must contain "FeaturedCollections", and vidAppTabs must hold
                // a tab for its childId. Otherwise these lookups throw NullPointerException.
                TabItem featuredCollectionsTabChild = tab.getTabItems().get("FeaturedCollections");
                ArrayList<TabItem> featuredCollectionItems = LVATabUtilities.vidAppTabs.get(featuredCollectionsTabChild.getChildId()).getItemList();

                // A new child adapter is created on every bind, replacing the previous one.
                ChildScrollVideoAdapter adapter = new ChildScrollVideoAdapter(inflater, tab, type, listener);
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(adapter);
                // With an empty list the adapter is attached without data.
                if(featuredCollectionItems.size() > 0){
                    adapter.setDataSource(featuredCollectionItems);
                }
            }
        }
    }

    /**
     * The vertical-list row for Pivotshare-style layouts: title, running time or item count, and a
     * thumbnail sized from the screen.
     */
    public class TabItemChildScrollViewHolder extends BaseHolder<TabItem>{
        RelativeLayout mainRL;
        FrameLayout thumbnailRL;
        ImageView thumbnailImage;
        TextView textView;
        TextView labelRunningTime;
        ProgressBar loadingIcon;

        /**
         * Width passed to the explicit-width showImageItem. It shadows the adapter-wide
         * widthImage.
         */
        int widthImage = 0;

        public TabItemChildScrollViewHolder(View itemView) {
            super(itemView);
            mainRL = (RelativeLayout) itemView.findViewById(R.id.mainRelativeLayout);
            thumbnailRL = (FrameLayout) itemView.findViewById(R.id.thumbnailRL);
            thumbnailRL.setBackgroundColor(itemBackgroundColor);

            // Uses the shared heightImage once a thumbnail height is known, and otherwise a
            // fallback of dpToPx(100).
            if(heightImage != 0){
                thumbnailRL.setMinimumHeight(heightImage);
            } else {
                thumbnailRL.setMinimumHeight(LVATabUtilities.dpToPx(100));
            }

            textView = (TextView) itemView.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) itemView.findViewById(R.id.labelRunningTime);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnailImage);
            loadingIcon = (ProgressBar) itemView.findViewById(R.id.loadingIcon);
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);

            int[] screenSize = LVATabUtilities.getScreenSize();

            // When screenSize[0] is smaller than screenSize[1], the thumbnail spans screenSize[0]
            // less dpToPx(30); otherwise it spans half of it, less the same amount. For example,
            // 1080 with a 90-pixel margin gives 990.
            if(screenSize[0] < screenSize[1]){
                widthImage = screenSize[0] - LVATabUtilities.dpToPx(30);
            } else {
                widthImage = screenSize[0] / 2 - LVATabUtilities.dpToPx(30);
            }

            textView.setTypeface(LVATabUtilities.latoRegular);
            textView.setText(data.getItemNameOrTitle());
            if(labelRunningTime != null) {
                labelRunningTime.setTypeface(LVATabUtilities.latoRegular);
            }
            textView.setTextColor(textDescriptionColor);

            // Videos show their running time, which is hidden when it is empty or "00:00". Tabs
            // and collections show an item count instead.
            if (!data.getType().equals("tab") && !data.getType().equals("collection")) {
                Video video = data.getVideo();
                if(video != null && labelRunningTime != null){
                    if (TextUtils.isEmpty(video.getVideoEntryTimeText()) || video.getVideoEntryTimeText().equals("00:00")) {
                        labelRunningTime.setVisibility(View.GONE);
                    } else {
                        String runningTime = video.getVideoEntryTimeText();
                        labelRunningTime.setText(runningTime);
                        labelRunningTime.setVisibility(View.VISIBLE);
                    }
                } else if(labelRunningTime != null){
                    labelRunningTime.setVisibility(View.GONE);
                }
            } else {
                if(labelRunningTime != null) {
                    String numberItems = "";
                    if (data.getDataSource().equals("Pivotshare")) {
                        // Pivotshare counts are pluralised only above one. For example, 5 gives "5
                        // ITEMS", and 1 or 0 gives "1 ITEM" or "0 ITEM", which is then lowercased
                        // for display.
                        numberItems = data.mediaCount > 1 ? data.mediaCount + " ITEMS" : data.mediaCount + " ITEM";
                    } else {
                        numberItems = data.getRunningTimeOrNumberOfItemsInSubTabs();
                    }
                    if (!TextUtils.isEmpty(numberItems)) {
                        labelRunningTime.setText(numberItems.toLowerCase());
                        labelRunningTime.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(listener != null){
                // This row passes null for the symbol view.
                listener.setUpTabItem(data, mainRL, null);
            }

            String imageUrl = CollectionOrVideoAdapter.this.showSmallThumbnails() ?
                    data.getThumbnailURI("small") : data.getThumbnailURI("medium");
            showImageItem(itemView.getContext(), thumbnailRL, imageUrl, thumbnailImage, loadingIcon, widthImage);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }
    }

    /**
     * The general row holder for the large, basic and small thumbnail layouts. The constructor
     * styles views that depend on the layout, and bind branches on whether the layout is the
     * small-thumbnail one.
     */
    class TabItemViewHolder extends BaseHolder<TabItem> {
        RelativeLayout mainRL;
        RelativeLayout previewRL;
        ViewGroup thumbnailRL;
        RelativeLayout labelRL;
        RelativeLayout symbolRL;
        RelativeLayout symbolImage;

        TextView textView;
        TextView labelRunningTime;
        TextView labelSubTitle;
        ImageView thumbnailImage;
        ImageView symbolLock;
        ProgressBar progressBar;

        ProgressBar loadingIcon;

        int widthImage = 0;

        TabItemViewHolder(View itemView) {
            super(itemView);

            mainRL = (RelativeLayout) itemView.findViewById(R.id.mainRelativeLayout);

            // Casts mainRL's params to GridLayoutManager.LayoutParams, so mainRL must be the row's
            // root inside a grid when padding is set. Only the horizontal margins change.
            if(CollectionOrVideoAdapter.this.padding > 0){
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) mainRL.getLayoutParams();
                layoutParams.setMargins(CollectionOrVideoAdapter.this.padding, layoutParams.topMargin, CollectionOrVideoAdapter.this.padding, layoutParams.bottomMargin);
            }

            if(layout == R.layout.item_video_small_thumbnail || type.equals("Videos (Large Thumbnails)")){
                mainRL.setBackgroundColor(itemBackgroundColor);
            }

            previewRL = (RelativeLayout) itemView.findViewById(R.id.previewRL);
            thumbnailRL = (ViewGroup) mainRL.findViewById(R.id.thumbnailRL);

            // The small-thumbnail layout gets no minimum height here. Its height is set from the
            // measured labels in bind.
            if(layout != R.layout.item_video_small_thumbnail){
                if(heightImage != 0){
                    thumbnailRL.setMinimumHeight(heightImage);
                } else {
                    thumbnailRL.setMinimumHeight(LVATabUtilities.dpToPx(100));
                }
            }

            labelRL = (RelativeLayout) mainRL.findViewById(R.id.labelRL);
            symbolRL = (RelativeLayout) mainRL.findViewById(R.id.symbolRL);
            symbolImage = (RelativeLayout) mainRL.findViewById(R.id.symbolImage);

            textView = (TextView) itemView.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) itemView.findViewById(R.id.labelRunningTime);
            labelSubTitle = (TextView) itemView.findViewById(R.id.labelSubTitle);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnailImage);
            symbolLock = (ImageView) itemView.findViewById(R.id.symbolLock);
            loadingIcon = (ProgressBar) itemView.findViewById(R.id.loadingIcon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            // Some layouts have no progress bar. "#80" prefixes an alpha byte of 0x80, about half
            // opacity, for the indeterminate drawable, which needs a six-digit HighlightHEX.
            if(progressBar != null) {
                int highlightColor = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#80" + LVATabUtilities.appProperties.get("HighlightHEX")), PorterDuff.Mode.SRC_IN);
                progressBar.getProgressDrawable().setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(final TabItem data, int position) {
            super.bind(data, position);

            int[] screenSize = LVATabUtilities.getScreenSize();

            if(screenSize[0] < screenSize[1]){
                widthImage = screenSize[0] - LVATabUtilities.dpToPx(30);
            } else {
                widthImage = screenSize[0] / 2 - LVATabUtilities.dpToPx(30);
            }

            textView.setTypeface(LVATabUtilities.latoRegular);
            textView.setText(data.getItemNameOrTitle());

            // labelRunningTime is used without a null check, so every layout served by this holder
            // must contain it.
            labelRunningTime.setTypeface(LVATabUtilities.latoRegular);

            // These two templates colour the title by scheme, white on dark and black on light.
            // All other templates use the highlight colour.
            if (type.equals("Videos (Basic Thumbnails)") || type.equals("Videos (Large Thumbnails No Button)")) {
                int headerLabelColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;
                textView.setTextColor(headerLabelColor);
                if (type.equals("Videos (Large Thumbnails No Button)")) {
                    labelRunningTime.setTextColor(headerLabelColor);
                }
            } else {
                textView.setTextColor(textTitleColor);
            }

            final String imageUrl = CollectionOrVideoAdapter.this.showSmallThumbnails() ?
                    data.getThumbnailURI("small") : data.getThumbnailURI("medium");

            // The preview badge shows only when the item's childId is in previewItems. Its
            // background is the highlight colour at 0xCC alpha, about 80% opacity.
            if (previewRL != null && LVATabUtilities.previewItems.size() > 0 && LVATabUtilities.previewItems.contains(data.childId)) {
                previewRL.setVisibility(View.VISIBLE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor("#CC" + LVATabUtilities.appProperties.get("HighlightHEX")));
                drawable.setCornerRadius(15);
                previewRL.setBackground(drawable);
                previewRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // vidAppTabs must hold a tab for this childId with a preview video, which
                        // is played from position "0".
                        Video previewVideo = LVATabUtilities.vidAppTabs.get(data.childId).getPreviewVideo();
                        Log.e("VIDAPP", "Preview VideoId is " + previewVideo.getVideoId());
                        Utilities.playVideo(previewVideo, "0");
                    }
                });
            } else if (previewRL != null) {
                previewRL.setVisibility(View.GONE);
            }

            // Small-thumbnail rows are sized only after layout. The pre-draw callback fills the
            // subtitle and running time, sets the row height from the measured labels, and then
            // loads the image.
            if (layout == R.layout.item_video_small_thumbnail) {
                Log.e("BRIDENO", "VIDEO SMALL THUMBNAIL");
                symbolLock.setVisibility(View.GONE);
                int labelSubTitleColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;
                labelSubTitle.setTextColor(labelSubTitleColor);
                // Size the row from the measured label heights once layout is known
                mainRL.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mainRL.getViewTreeObserver().removeOnPreDrawListener(this);
                        final Video video = data.getVideo();
                        int height = textView.getMeasuredHeight();

                        int subtitleHeight = labelSubTitle.getMeasuredHeight();
                        if(video != null) {
                            String subtitle = video.getSubtitle();
                            if (!TextUtils.isEmpty(subtitle)) {
                                labelSubTitle.setText(Html.fromHtml(subtitle));
                                subtitleHeight = labelSubTitle.getMeasuredHeight();
                            }
                            if (TextUtils.isEmpty(video.getVideoEntryTimeText()) || video.getVideoEntryTimeText().equals("00:00")) {
                                labelRunningTime.setVisibility(View.GONE);
                            } else {
                                labelRunningTime.setVisibility(View.VISIBLE);
                                String runningTime = video.getVideoEntryTimeText();
                                labelRunningTime.setText(runningTime);
                            }
                        } else {
                            if(data.getType().equals("tab") || data.getType().equals("collection")){
                                if(labelRunningTime != null) {
                                    String numberItems = "";
                                    if (data.getDataSource().equals("Pivotshare")) {
                                        numberItems = data.mediaCount > 1 ? data.mediaCount + " ITEMS" : data.mediaCount + " ITEM";
                                    } else {
                                        numberItems = data.getRunningTimeOrNumberOfItemsInSubTabs();
                                    }
                                    if (!TextUtils.isEmpty(numberItems)) {
                                        labelRunningTime.setText(numberItems.toLowerCase());
                                        labelRunningTime.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                labelRunningTime.setVisibility(View.GONE);
                            }
                        }

                    // Adds the title height, subtitle height and round button width. For example,
                    // 60 + 120 + 90 = 270: if dpToPx(100) is 300, the else branch runs, fixing the
                    // label area at 300 and adding a 90-pixel bottom margin under the subtitle.
                    int itemHeight = height + subtitleHeight + roundButtonWidth;
                    if(itemHeight > LVATabUtilities.dpToPx(100)) {
                        thumbnailRL.getLayoutParams().height = itemHeight;
                        labelRL.getLayoutParams().height = itemHeight;
                    } else {
                        labelRL.getLayoutParams().height = LVATabUtilities.dpToPx(100);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelSubTitle.getLayoutParams();
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, roundButtonWidth);
                        if(textView.getLineCount() == 1){
                            // A one-line title leaves room for up to three subtitle lines.
                            labelSubTitle.setMaxLines(3);
                        }
                    }

                    if (listener != null) {
                        listener.setUpTabItem(data, mainRL, symbolImage, labelRunningTime, symbolLock);
                    }
                    // Passes a null parent and uses the shared width, loading only once the row
                    // has been sized.
                    showImageItem(itemView.getContext(), null, imageUrl, thumbnailImage, loadingIcon);
                    // Returning true lets the current frame draw.
                    return true;
                    }
                });

                // The small layout must include progressBar with RelativeLayout params. It is set
                // 4 dp high, with a right margin that clears the round button plus 15 dp.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.height = LVATabUtilities.dpToPx(4);
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, roundButtonWidth + LVATabUtilities.dpToPx(15), layoutParams.bottomMargin);
                progressBar.setLayoutParams(layoutParams);
            } else {
                Log.e("BRIDENO", "NOT VIDEO SMALL THUMBNAIL");
                // In density-independent pixels: an 18 dp title and a (int)(0.5 * 18) = 9 dp
                // running-time label.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelFontSize);
                labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (0.5 * labelFontSize));

                // Unlike the other rows, this count is not lowercased, so "5 ITEMS" is shown as
                // is.
                String numberItems = "";
                if (data.getDataSource().equals("Pivotshare")) {
                    numberItems = data.mediaCount > 1 ? data.mediaCount + " ITEMS" : data.mediaCount + " ITEM";
                } else {
                    numberItems = data.getRunningTimeOrNumberOfItemsInSubTabs();
                }
                if (!TextUtils.isEmpty(numberItems)) {
                    labelRunningTime.setText(numberItems);
                }

                // Shown here regardless of whether a count was found. PDF and web-view items are
                // hidden again below.
                labelRunningTime.setVisibility(View.VISIBLE);

                if(listener != null){
                    // The four button templates hand symbolRL to the listener as the round-button
                    // area. All other templates hand it labelRL.
                    listener.setUpTabItem(data, mainRL,
                            (
                                    type.equals("Videos (Basic Thumbnails With Button)") ||
                                    type.equals("Videos (Large Thumbnails With Button)") ||
                                    type.equals("Videos (Collection Details Large Thumbnail With Button)") ||
                                    type.equals("Videos (Collection Details Large Thumbnail No Button)")

                            ) ? symbolRL : labelRL, labelRunningTime, symbolLock);
                }

                if (type.equals("Videos (Basic Thumbnails With Button)") ||
                        type.equals("Videos (Large Thumbnails With Button)") ||
                        type.equals("Videos (Collection Details Large Thumbnail With Button)") ||
                        type.equals("Videos (Collection Details Large Thumbnail No Button)")) {
                    thumbnailImage.setBackgroundColor(itemBackgroundColor);

                    int labelTextColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;
                    textView.setTextColor(labelTextColor);
                    // Overwrites the adapter-wide roundButtonWidth with 18 * 2 * the screen
                    // density, for example 108 at a density of 3. Small-thumbnail rows bound later
                    // in this adapter then size themselves with this value.
                    roundButtonWidth = (int) (labelFontSize * 2 * LVATabUtilities.getScreenDensity());

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) symbolRL.getLayoutParams();
                    // A negative bottom margin of half the button, for example -54 for 108,
                    // offsets symbolRL by half its width.
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, -(roundButtonWidth/2));
                }

                showImageItem(itemView.getContext(), thumbnailRL, imageUrl, thumbnailImage, loadingIcon, widthImage);
            }

            // Runs after the branches above so it overrides the visibility they set.
            if (data.isPdfFile() || data.isWebViewCollection()) {
                labelRunningTime.setVisibility(View.GONE);
            }

            // The coming-soon overlay is considered only for items reported as purchased.
            if (Utilities.isItemPurchased(data.getType(), data.getChildId())) {
                LVATabUtilities.showOrHideComingSoon(itemView.findViewById(R.id.coming_soon), data.getChildId(), labelRL);
            }
        }

        @Override
        public void event() {
            super.event();
        }
    }

    /**
     * A section row showing a child tab's title and count above a horizontal list of that tab's
     * items, which are loaded on a background thread.
     */
    class TabItemScrollViewHolder extends BaseHolder<TabItem>{
        TextView textView;
        TextView labelRunningTime;
        ProgressBar loadingIcon;
        RecyclerView recyclerView;
        /**
         * Kept so onViewRecycled can cancel the load when the row is recycled.
         */
        SyncDataItem syncDataItem;

        public TabItemScrollViewHolder(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) itemView.findViewById(R.id.labelRunningTime);
            loadingIcon = (ProgressBar) itemView.findViewById(R.id.loadingIcon);

            recyclerView = (RecyclerView)itemView.findViewById(R.id.itemRecyclerView);
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);

            int headerLabelColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;
            textView.setTextColor(headerLabelColor);

            labelRunningTime.setTextColor(Color.rgb(153, 153, 153));
            textView.setText(data.getItemNameOrTitle());
            textView.setTypeface(LVATabUtilities.latoRegular);
            labelRunningTime.setTypeface(LVATabUtilities.latoRegular);

            String numberItems = "";
            if(data.getDataSource().equals("Pivotshare")){
                // For the "ExampleClientApp" app id, non-Pivotshare rows show no count.
                numberItems = data.mediaCount > 1 ? data.mediaCount + " ITEMS" : data.mediaCount + " ITEM";
            } else if(!LVATabUtilities.getAppId().equals("ExampleClientApp")){
                numberItems = data.getRunningTimeOrNumberOfItemsInSubTabs();
            }
            if(!TextUtils.isEmpty(numberItems)){
                labelRunningTime.setText(numberItems.toLowerCase());
                labelRunningTime.setVisibility(View.VISIBLE);
            }

            // Load the child tab's items off the main thread and fill the horizontal list
            Tab subTabList = LVATabUtilities.vidAppTabs.get(data.childId);
            // If the child tab is not in vidAppTabs, nothing is loaded and the loading icon stays
            // visible.
            if(subTabList != null){
                syncDataItem = new SyncDataItem(subTabList);
                // THREAD_POOL_EXECUTOR lets several rows load at once instead of queuing on
                // AsyncTask's default serial executor.
                syncDataItem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            if(data.isPdfFile() || data.isWebViewCollection()){
                labelRunningTime.setVisibility(View.GONE);
            }
        }

        /**
         * Fetches a tab's item list off the main thread and then builds the row's horizontal list
         * on the main thread. Its tab field shadows the adapter's tab, so the child adapter is
         * built for the child tab.
         */
        class SyncDataItem extends AsyncTask <Void, Void, ArrayList<TabItem>>{
            Tab tab;
            public SyncDataItem(Tab tab) {
                this.tab = tab;
            }

            @Override
            protected ArrayList<TabItem> doInBackground(Void... voids) {
                return tab.getItemList();
            }

            @Override
            protected void onPostExecute(ArrayList<TabItem> childItemList) {
                super.onPostExecute(childItemList);

                // Each completed load builds a fresh child adapter for the recycler.
                ChildScrollVideoAdapter adapter = new ChildScrollVideoAdapter(inflater, tab, listener);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(adapter);
                if(childItemList != null && childItemList.size() > 0){
                    adapter.setDataSource(childItemList);
                }
                // The spinner is hidden even when the list came back empty or null.
                loadingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A row with a styled title bar above a large thumbnail, or an HTML description in a WebView
     * for section headers. Title styling comes from the tab's properties and is applied once per
     * holder.
     */
    public class LargeThumbnailsTopTitleViewHolder extends BaseHolder<TabItem>{
        private RelativeLayout layoutMain;
        private RelativeLayout layoutThumbnail;
        private RelativeLayout layoutSymbolLock;
        private FrameLayout layoutWebView;
        private LinearLayout layoutTopTitle;
        private TextView textTitle;
        private TextView textRunningTime;
        private ImageView imageThumbnail;
        private ProgressBar loadingIcon;
        private WebView webView;

        public LargeThumbnailsTopTitleViewHolder(View itemView) {
            super(itemView);
            layoutMain = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            layoutThumbnail = (RelativeLayout) itemView.findViewById(R.id.fr_thumbnail);
            layoutSymbolLock = (RelativeLayout) itemView.findViewById(R.id.layout_symbol_lock);
            layoutWebView = (FrameLayout) itemView.findViewById(R.id.fr_web_section_header);
            layoutTopTitle = (LinearLayout) itemView.findViewById(R.id.ln_top_title);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textRunningTime = (TextView) itemView.findViewById(R.id.text_running_time);
            imageThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            loadingIcon = (ProgressBar) itemView.findViewById(R.id.progress_loading_icon);
            webView = (WebView) itemView.findViewById(R.id.web_section_header);

            //Apply styles
            String backgroundColorHex = tab.getProperties().get("CellTitleBackgroundHEX");
            String textColorHex = tab.getProperties().get("CellTitleTextHEX");
            String fontSize = tab.getProperties().get("CellTitleFontSize");
            String fontWeight = tab.getProperties().get("CellTitleFontWeight");
            String fontAlignment = tab.getProperties().get("CellTitleFontAlignment");
            String font = tab.getProperties().get("CellTitleFont");

            // Anything other than "left" or "right" centres the title. All six CellTitle
            // properties must be present, or these calls throw NullPointerException.
            int textAlignmentHtml = Gravity.CENTER;
            if(fontAlignment.equals("left")){
                textAlignmentHtml = Gravity.LEFT;
            } else if (fontAlignment.equals("right")) {
                textAlignmentHtml = Gravity.RIGHT;
            }

            // Only the exact value "bold" gives bold text.
            int textStyleHtml = Typeface.NORMAL;
            if(fontWeight.equals("bold")){
                textStyleHtml = Typeface.BOLD;
            }

            // Unlike HighlightHEX, these colour properties are parsed as is, so they must include
            // the leading '#'.
            layoutTopTitle.setBackgroundColor(Color.parseColor(backgroundColorHex));

            textTitle.setGravity(textAlignmentHtml);
            // CellTitleFontSize must be an integer string, or parseInt throws
            // NumberFormatException. setTextSize(float) interprets the value in sp.
            textTitle.setTextSize(Integer.parseInt(fontSize));
            textTitle.setTextColor(Color.parseColor(textColorHex));
            // Keeps the current font family and applies only the style.
            textTitle.setTypeface(textTitle.getTypeface(), textStyleHtml);

            textRunningTime.setTypeface(LVATabUtilities.latoRegular);

            //Init webview
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // LOAD_NO_CACHE makes the WebView fetch any referenced resources from the network
            // instead of its cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setVerticalScrollBarEnabled(false);
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);
            final Video video = data.getVideo();
            // Section headers need a non-null video, because its description supplies the HTML.
            if (data.getType().equals("sectionHeader")) {
                layoutWebView.setVisibility(View.VISIBLE);
                layoutTopTitle.setVisibility(View.GONE);
                String htmlData = video.getDescription();
                SpannableString str = new SpannableString(htmlData);
                Linkify.addLinks(str, Linkify.ALL);
                // An empty description is replaced by a fixed placeholder text.
                if (htmlData.equals("")) {
                    str = new SpannableString("No description.");
                }
                // The base URL lets relative references in the HTML resolve against the app's
                // drawable resources.
                webView.loadDataWithBaseURL("file:///android_res/drawable/", "<body>" + str + "</body>", "text/html", "UTF-8", null);
            } else {
                layoutWebView.setVisibility(View.GONE);
                layoutTopTitle.setVisibility(View.VISIBLE);
                textTitle.setText(data.getItemNameOrTitle());

                if (!data.getType().equals("tab") && !data.getType().equals("collection")) {
                    if(video != null && textRunningTime != null){
                        if (TextUtils.isEmpty(video.getVideoEntryTimeText()) || video.getVideoEntryTimeText().equals("00:00")) {
                            textRunningTime.setVisibility(View.GONE);
                        } else {
                            String runningTime = video.getVideoEntryTimeText();
                            textRunningTime.setText(runningTime);
                            textRunningTime.setVisibility(View.VISIBLE);
                        }
                    } else if(textRunningTime != null){
                        textRunningTime.setVisibility(View.GONE);
                    }
                } else {
                    if(textRunningTime != null) {
                        String numberItems = "";
                        if (data.getDataSource().equals("Pivotshare")) {
                            numberItems = data.mediaCount > 1 ? data.mediaCount + " ITEMS" : data.mediaCount + " ITEM";
                        } else {
                            numberItems = data.getRunningTimeOrNumberOfItemsInSubTabs();
                        }
                        if (!TextUtils.isEmpty(numberItems)) {
                            textRunningTime.setText(numberItems.toLowerCase());
                            textRunningTime.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Unlike the other holders, no 30 dp margin is subtracted. This writes the
                // adapter-wide widthImage because the holder has no field of its own.
                int[] screenSize = LVATabUtilities.getScreenSize();
                if(screenSize[0] < screenSize[1]){
                    widthImage = screenSize[0];
                } else {
                    widthImage = screenSize[0] / 2;
                }

                String imageUrl = CollectionOrVideoAdapter.this.showSmallThumbnails() ?
                        data.getThumbnailURI("small") : data.getThumbnailURI("medium");
                showImageItem(itemView.getContext(), layoutThumbnail, imageUrl, imageThumbnail, loadingIcon, widthImage);
                if (listener != null) {
                    // The same lock layout is passed as both the symbol container and the lock
                    // view.
                    listener.setUpTabItem(data, layoutMain, layoutSymbolLock, textRunningTime, layoutSymbolLock);
                }
            }
        }
    }
}
