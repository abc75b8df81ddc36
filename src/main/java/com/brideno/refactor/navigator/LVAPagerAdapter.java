/*
 * Feeds the ViewPager its pages from the shared static array TabLayoutNavigator.fragments, showing
 * at most as many pages as there are bottom-bar tab slots in LVAConstants. Pages are matched to
 * array slots by object identity.
 */
package com.brideno.refactor.navigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brideno.core.LVAConstants;

public class LVAPagerAdapter extends FragmentPagerAdapter {

    public FragmentManager fragmentManager;

    public LVAPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public LVAPagerAdapter(FragmentManager fragmentManager, Fragment[] fragmentArray) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {

        int maxTabIconsNum = LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom();

        // Caps the count at the slot limit: with 8 fragments and a cap of 5 this returns 5, and
        // with 3 fragments it returns 3.
        if (TabLayoutNavigator.fragments.length >= maxTabIconsNum)
            return maxTabIconsNum;
        else
            return TabLayoutNavigator.fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are only position labels, e.g. "Page 2" for position 2.
        return "Page " + position;
    }

    @Override
    public Fragment getItem(int position) {
        return TabLayoutNavigator.fragments[position];
    }

    /**
     * The id names the fragment, not the slot, so a fragment put in an existing slot gets its own
     * tag and is added instead of the old one being attached again.
     */
    @Override
    public long getItemId(int position) {
        return TabLayoutNavigator.fragments[position].hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment currentFragment = (Fragment) object;
        // An identity search. A fragment no longer in the array gives POSITION_NONE, which makes
        // the pager remove its page when the data set changes.
        for (int i = 0; i < TabLayoutNavigator.fragments.length; i++) {
            if (currentFragment == TabLayoutNavigator.fragments[i])
                return i;
        }
        return POSITION_NONE;
    }
}
