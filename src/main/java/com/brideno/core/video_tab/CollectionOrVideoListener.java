/*
 * Callbacks the video-tab adapters use to hand item views back for setup: ChildScrollVideoAdapter
 * calls the three-argument setUpTabItem on each bind, and FeatureViewPagerAdapter calls
 * onPivotShareCarouselItemClick for each page it creates.
 */
package com.brideno.core.video_tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.Feature;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;

public interface CollectionOrVideoListener {
    void onPivotShareCarouselItemClick(Feature feature, RelativeLayout viewCarouselCurrent, Tab tab);

    void setUpTabItem(TabItem tabItem, ViewGroup mainRelativeLayout, View symbolLock);

    void setUpTabItem(TabItem tabItem, ViewGroup mainRelativeLayout, RelativeLayout viewCarouselCurrent, TextView textView, View symbolLock);
}
