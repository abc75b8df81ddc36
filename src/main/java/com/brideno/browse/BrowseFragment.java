/*
 * Hosts the Watchlist, Favourites and Downloads pages behind a three-tab TabLayout above a
 * ViewPager. onCreateView adds the tabs and selects the one named by the position argument, and
 * onViewCreated attaches a first PagerAdapter and styles the tabs. Once the enter animation ends,
 * a new adapter is attached 200 ms later; it jumps to the same position and keeps tab and page
 * selection in step through listeners. The viewPager and tabLayout fields carry the views between
 * these callbacks, and colours come from GetPropertiesApp and switch on isDark.
 */
package com.brideno.browse;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAFragment;
import com.brideno.helper.GetPropertiesApp;

public class BrowseFragment extends LVAFragment implements View.OnClickListener{
    /**
     * Argument key for the starting tab index; only 0 (Watchlist), 1 (Favourites) and 2
     * (Downloads) exist, and any other value makes getTabAt return null in onCreateView.
     */
    private static final String POSITION = "position";
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static BrowseFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(POSITION,position);
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if ((anim == null) && (nextAnim != 0))
        {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }
        if ((anim != null) && enter)
        {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The Handler is created on the thread running the animation callback and runs
                    // the block 200 ms after the animation ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left or rebuilt in the meantime.
                            if (!isAdded()) {
                                return;
                            }
                            // A fresh adapter with new page fragments replaces the one set in
                            // setupView, added in the same Watchlist, Favourites, Downloads order
                            // as the tabs, so tab index i maps to page i.
                            PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
                            adapter.add(WatchlistFragment.newInstance(), GetPropertiesApp.getWatchlistLabel());
                            adapter.add(FavouritesFragment.newInstance(), GetPropertiesApp.getFavoritesLabel());
                            adapter.add(DownloadsFragment.newInstance(), GetPropertiesApp.getDownloadsLabel());
                            viewPager.setAdapter(adapter);
                            // With three pages, a limit of 3 keeps all of them alive in the pager
                            // while switching.
                            viewPager.setOffscreenPageLimit(3);
                            viewPager.setCurrentItem(getArguments().getInt(POSITION));
                            // Page swipes select the matching tab, and tab taps scroll the pager
                            // with animation; the unselect and reselect callbacks do nothing.
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    tabLayout.getTabAt(position).select();
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });

                            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    int position = tab.getPosition();
                                    viewPager.setCurrentItem(position, true);
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });
                        }
                    }, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(GetPropertiesApp.getWatchlistLabel()));
        tabLayout.addTab(tabLayout.newTab().setText(GetPropertiesApp.getFavoritesLabel()));
        tabLayout.addTab(tabLayout.newTab().setText(GetPropertiesApp.getDownloadsLabel()));
        // The starting tab is selected here before any adapter is attached; the pager itself moves
        // to this index only in the delayed block after the enter animation.
        int position = getArguments().getInt(POSITION);
        tabLayout.getTabAt(position).select();
        View content = view.findViewById(R.id.content);
        tabLayout.setSelectedTabIndicatorColor(getSelectedColorTextTab());
        tabLayout.setTabTextColors(getNormalTextTab(), getSelectedColorTextTab());
        tabLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());
        content.setBackgroundColor(getBackgroundColorHeaderBrowse());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }

    private void setupView(View view){
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        adapter.add(WatchlistFragment.newInstance(), GetPropertiesApp.getWatchlistLabel());
        adapter.add(FavouritesFragment.newInstance(), GetPropertiesApp.getFavoritesLabel());
        adapter.add(DownloadsFragment.newInstance(), GetPropertiesApp.getDownloadsLabel());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager rebuilds the tabs from PagerAdapter.getPageTitle, replacing those
        // added in onCreateView; the next line gives selected and unselected tabs the same normal
        // text colour.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getNormalTextTab(), getNormalTextTab());
        tabLayout.setBackgroundColor(getBackgroundColorHeaderBrowse());

        // Child 0 of the TabLayout is the strip that holds the tab views; it gets a 5x1 px
        // separator-coloured divider between tabs, inset 50 px at each end.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout layout = ((LinearLayout) tabLayout.getChildAt(0));
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(GetPropertiesApp.getSeparatorColor());
            drawable.setSize(5, 1);
            layout.setDividerPadding(50);
            layout.setDividerDrawable(drawable);
        }
        ImageView back = (ImageView) view.findViewById(R.id.browse_back);
        back.setBackgroundColor(getBackgroundColorHeaderBrowse());
        back.setOnClickListener(this);
        // The back control shows an expand-more arrow tinted with the normal text colour, and
        // tapping it goes through the activity's back handling in onClick.
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more));
        back.setColorFilter(GetPropertiesApp.getTextNormal());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.browse_back){
            getActivity().onBackPressed();
        }
    }

    @ColorInt
    private int getSelectedColorTextTab(){
        return GetPropertiesApp.getTextHighlight();
    }

    @ColorInt
    private int getNormalTextTab(){
        // Unselected tab text is white on the dark theme and mid grey #555555 on the light one.
        return GetPropertiesApp.isDark ? Color.WHITE : Color.parseColor("#555555");
    }

    @ColorInt
    private int getBackgroundColorHeaderBrowse(){
        // Header and tab strip background is near-black #141414 on the dark theme and white on the
        // light one.
        return GetPropertiesApp.isDark ? Color.parseColor("#141414") : Color.WHITE;
    }
}
