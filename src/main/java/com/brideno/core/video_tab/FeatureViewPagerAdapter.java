/*
 * Pages a list of features through a ViewPager, with one inflated view per feature showing its
 * large background image and its title. instantiateItem builds each page, adds it to the container
 * and passes the feature, its thumbnail layout and the tab to the listener. destroyItem removes
 * the page view, which is also the key that isViewFromObject compares. Images load through
 * showImageItem, which caches the first measured image width and a height derived from the width
 * and height given to the constructor.
 */
package com.brideno.core.video_tab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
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
import com.brideno.core.Feature;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;

import java.util.List;

class FeatureViewPagerAdapter extends PagerAdapter {

    private List<Feature> data;
    private Context context;
    private CollectionOrVideoListener listener;
    private Tab tab;
    /**
     * Cached on the first measured load and reused for every later page; 0 means not measured yet.
     */
    private int widthImage, heightImage;
    /**
     * Only their proportion is used: heightImage keeps the width-to-height ratio of these two
     * values.
     */
    private int width = 0;
    private int height = 0;

    public FeatureViewPagerAdapter(Context context, List<Feature> data, CollectionOrVideoListener listener, Tab tab, int width, int height) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.tab = tab;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Feature feature = data.get(position);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_child_feature_view_pager, container, false);

        RelativeLayout rlFeatureThumb = (RelativeLayout) layout.findViewById(R.id.rl_feature_thumb);
        ImageView imgFeature = (ImageView) layout.findViewById(R.id.img_feature);
        TextView txtFeatureTitle = (TextView) layout.findViewById(R.id.txt_feature_title);
        // The background map is read with the "large" key and cast to a String URL.
        String url = (String) feature.getBackground().get("large");
        // No parent or spinner is passed, so from here only the image load runs, not the
        // minimum-height step.
        showImageItem(context, null, url, imgFeature, null);
        txtFeatureTitle.setText(feature.getTitle());
        // The page must be in the container before it is returned, as PagerAdapter requires.
        container.addView(layout);
        if (listener != null)
            listener.onPivotShareCarouselItemClick(feature, rlFeatureThumb, tab);
        // The returned view itself serves as the page key, which isViewFromObject compares by
        // identity.
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * show feature image, scaled to the image view width
     */
    public void showImageItem(final Context context, final View parent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
        // With no cached width and an unmeasured view, the load is deferred to the pre-draw pass,
        // and the listener removes itself so it runs once.
        if (widthImage == 0 && imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            imageView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            showImageItem(context, parent, url, imageView, loadingIcon);
                            return true;
                        }
                    });
        } else {
            if (widthImage == 0) {
                widthImage = imageView.getWidth();
                // Height follows the constructor's proportions: with width 16, height 9 and a
                // measured image width of 320, heightImage is 320 * 9 / 16 = 180. Multiplying
                // before dividing keeps the integer result from losing precision.
                heightImage = widthImage * height / width;
            }

            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // loadingIcon may be null, as when called from instantiateItem, so it
                            // is checked before being hidden.
                            if (loadingIcon != null)
                                loadingIcon.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource,
                                                       String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            if (loadingIcon != null)
                                loadingIcon.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(imageView);
        }
        // Runs after either branch, and sets a minimum height only when a height has been computed
        // and a parent view was passed.
        if (heightImage != 0 && parent != null) {
            parent.setMinimumHeight(heightImage);
        }
    }
}
