package com.brideno.refactor.navigator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.bumptech.glide.Glide;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;

/**
 * Scrolling tab bar whose tab views, held in mTabStrip, follow the ViewPager. Labels and icons
 * come from the app properties "Tab{i}Name" and "Tab{i}Image".
 */
public class LVASlidingTabLayout extends HorizontalScrollView {


    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer
    {
        /**
         * Return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }

    private static final int TITLE_OFFSET_DIPS = 24;

    private int mTitleOffset;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private SparseArray<String> mContentDescriptions = new SparseArray<String>();
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    private final SlidingTabStrip mTabStrip;

    public LVASlidingTabLayout(Context context) {
        this(context, null);
    }

    public LVASlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVASlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Tab bar colour from the app properties
        String tabColor = LVATabUtilities.getPropertyTabAppDefault("TabBarColourHEX", LVATabUtilities.appProperties, "#FFFFFF");
        // parseColor throws IllegalArgumentException on a malformed value, so TabBarColourHEX must
        // be a form like "#RRGGBB".
        setBackgroundColor(Color.parseColor(tabColor));

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converts 24 dp to pixels, for example 48 px at density 2.0.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);

        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link LVASlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {

        // Old tabs are cleared first, so calling this again does not append a second set.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager. Outside listeners must go through
            // setOnPageChangeListener, and this class forwards events to them.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        int countLength = 0;
        // At or below the cap every fragment gets a tab. Above the cap, cap minus one tabs are
        // built and a MORE tab follows, so cap 5 with 8 fragments gives 4 tabs plus MORE.
        if (TabLayoutNavigator.fragments.length <= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom())
            countLength = TabLayoutNavigator.fragments.length;
        else
            countLength = (LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1);

        for (int i = 0; i < countLength; i++) {

                LinearLayout tabView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, mTabStrip, false);

            Log.d("BRIDENO", "Tab Image - " + LVATabUtilities.getAppProperty("Tab" + i + "Image"));

            //If there is an image specified for the Tab, show it otherwise not.
                  if (LVATabUtilities.getAppProperty("Tab" + i + "Image") != null && (LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid") == null || LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid").equals("True")) ) {
                //Show the image thumbnail
                ImageView imageView = (ImageView) tabView.findViewById(R.id.tabIcon);
                try {
                    // The part of the image name before the first dot is looked up as a drawable
                    // of this package, so "home.png" gives "home". Exceptions here are only
                    // printed.
                    Glide.with(LVATabUtilities.context)
                            .load(Integer.valueOf(getResources().getIdentifier(LVATabUtilities.getAppProperty("Tab" + i + "Image").split("\\.")[0], "drawable", getContext().getPackageName())))
                            .fitCenter()
                            .into(imageView);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                // Icons start grey, and scrollToTab later tints the selected one.
                imageView.setColorFilter(Color.parseColor("#999999"));
            }

            TextView tabName = (TextView) tabView.findViewById(R.id.tabLabel);
            // Every shown tab needs a Tab{i}Name property. A null value makes toUpperCase throw
            // NullPointerException.
            tabName.setText("" + LVATabUtilities.getAppProperty("Tab" + i + "Name").toUpperCase());
            tabName.setTypeface(LVATabUtilities.latoRegular);

            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);
        }


            // Same test as the tab count above, so MORE is added exactly when the reduced count
            // was used.
            if ( TabLayoutNavigator.fragments.length > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                LinearLayout tabView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, mTabStrip, false);

                Log.d("BRIDENO", "Show overflow symbol");

                if ((LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid") == null || LVATabUtilities.getAppProperty("ShowTabImagesOnAndroid").equals("True"))) {
                    //Show the overflow image
                    ImageView imageView = (ImageView) tabView.findViewById(R.id.tabIcon);
                    try {
                        int id = getResources().getIdentifier("ic_action_overflow", "drawable", getContext().getPackageName()) ;
                        imageView.setImageDrawable(getResources().getDrawable(id));
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                    imageView.setColorFilter(Color.parseColor("#999999"));
                }

                TextView tabName = (TextView) tabView.findViewById(R.id.tabLabel);
                tabName.setText("MORE");

                // MORE shares the click listener, so tapping it moves the pager to MORE's index.
                tabView.setOnClickListener(tabClickListener);

                mTabStrip.addView(tabView);
            }
    }

    public void setContentDescription(int i, String description) {
        mContentDescriptions.put(i, description);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // The strip starts aligned on the first tab.
            scrollToTab(0, 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // An empty strip or an out-of-range index changes nothing.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        // Sets the shared current view properties to this tab's properties on every call,
        // including each scroll frame.
        LVATabUtilities.currentViewProperties = LVATabUtilities.getTabProperties(tabIndex, -1, -1);

        for (int loopIndex = 0; loopIndex < tabStripChildCount; loopIndex++) {
            View childView = mTabStrip.getChildAt(loopIndex);
            TextView childTextView = (TextView) childView.findViewById(R.id.tabLabel);
            ImageView childImageView = (ImageView) childView.findViewById(R.id.tabIcon);

            // The selected tab uses that tab's TabBarTintHEX (no '#'), defaulting to 1E1E1E. All other
            // tabs are grey.
            if (loopIndex == tabIndex) {

                childTextView.setTextColor(Color.parseColor("#" + LVATabUtilities.getPropertyTabAppDefault("TabBarTintHEX", LVATabUtilities.currentViewProperties,"1E1E1E")));

                childImageView.setColorFilter(Color.parseColor("#" + LVATabUtilities.getPropertyTabAppDefault("TabBarTintHEX", LVATabUtilities.currentViewProperties,"1E1E1E")));

            } else {

                //Update TextView
                childTextView.setTextColor(Color.parseColor("#999999"));

                childImageView.setColorFilter(Color.parseColor("#999999"));

            }

        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Subtracting mTitleOffset keeps part of the previous tab in view. The first tab at
            // rest scrolls to its own left edge.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child or are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // A 200 px tab at offset 0.25 adds 50 px, so the strip moves with the swipe.
            int extraOffset = (selectedTitle != null)
                    ? (int) (selectedTitle.getWidth() * positionOffset)
                    : 0;

            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only when idle. During a drag, onPageScrolled already moves the strip, and a second
            // jump here would fight it.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            for(int loopIndex = 0; loopIndex < mTabStrip.getChildCount(); loopIndex++)
            {
                // Sets the selected state on every tab view, so state-based drawables follow the
                // page.
                mTabStrip.getChildAt(loopIndex).setSelected(position==loopIndex);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            //Remove OverflowTab tagged fragment if it is open
            Log.d("BRIDENO","Attempting to remove OverflowTab");
            // An overflow page shown over the tabs is removed before switching, or it would keep
            // covering the new tab.
            LVAFragment frag = FullScreenNavigator.findFragmentByTag("OverflowTab");
            if (frag!=null) {
                Log.d("BRIDENO","Removing OverflowTab!");
                FullScreenNavigator.removeFragment(frag);
            }

            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    // This scrolls the strip to x = i pixels. Alignment on the tab comes from the
                    // pager listener calling scrollToTab.
                    scrollTo(i, 0);
                    return;
                }
            }
        }
    }

}
