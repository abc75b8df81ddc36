/*
 * Supplies the browse pages to a ViewPager from two parallel lists filled by add, one fragment and
 * one title per call.
 */
package com.brideno.browse;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brideno.core.LVAFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
    private static final int MAX_ITEM = 3;
    List<Fragment> fragments = new ArrayList<>(MAX_ITEM);
    List<String> titles = new ArrayList<>(MAX_ITEM);

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void add(LVAFragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The count is fixed at three, so exactly three add calls must happen before the adapter
        // is attached, because getItem and getPageTitle index the lists directly by position.
        return MAX_ITEM;
    }
}
