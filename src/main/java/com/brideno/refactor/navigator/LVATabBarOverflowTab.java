/*
 * Builds in code a page listing the tabs that do not fit on the bottom bar: a white, padded
 * RelativeLayout holding a ListView filled by LVATabBarOverflowTabAdapter. Tapping a row finds the
 * fragment at the slot cap plus the row index in TabLayoutNavigator.fragments and hands it to
 * TabLayoutNavigator.add under the tag "OverflowTab". That is the tag the sliding tab layout's
 * click listener looks up and removes when a bottom tab is tapped. On a configuration change the
 * page rebuilds its own view through FullScreenNavigator.refreshFragment.
 */
package com.brideno.refactor.navigator;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.NWChurch.NWChurch.R;
import com.brideno.core.AboutTab;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabBarOverflowTabAdapter;
import com.brideno.core.LVATabUtilities;

public class LVATabBarOverflowTab extends LVAFragment {

    /**
     * Replaced with a new ListView each time onCreateView runs.
     */
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("BRIDENO", "LVATabBarOverflowTab onCreateView");

        //get the screen width of the device
        int screenWidth = LVATabUtilities.context.getResources().getDisplayMetrics().widthPixels;

        RelativeLayout topLevelContainer = new RelativeLayout(LVATabUtilities.context);
        topLevelContainer.setId(View.generateViewId());
        topLevelContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topLevelContainer.setBackgroundColor(Color.WHITE);

        // 20 dp at the sides and 10 dp above and below, e.g. 30 px and 15 px at density 1.5.
        float density = LVATabUtilities.getScreenDensity();
        topLevelContainer.setPadding((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (10 * density));

        listView = new ListView(LVATabUtilities.context);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT ));
        ((RelativeLayout.LayoutParams)listView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        listView.setAdapter(new LVATabBarOverflowTabAdapter(getActivity()));

        StateListDrawable shape = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the wildcard must be added last;
        // otherwise it would match every state and the faint pressed tint would never show.
        shape.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#111E1E1E")));
        shape.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));

        listView.setSelector(shape);
        listView.setDivider(getResources().getDrawable(R.drawable.recyclerview_divider));
        // One pixel high, between rows and after the footer.
        listView.setDividerHeight(1);
        listView.setFooterDividersEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, final View view,
                                                                    int position, long id) {

                                                Log.e("BRIDENO", "Clicked " + position + "!");
                                                try{
                                                    // Row positions start past the slot cap: with a cap
                                                    // of 5, row 0 opens fragments[5] and row 2 opens
                                                    // fragments[7]. An index past the array's end
                                                    // throws, and the catch below only prints it, so the
                                                    // tap does nothing.
                                                    Fragment frag = TabLayoutNavigator.fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() + position];

                                                    // An AboutTab gets setBottomMargin(true) before it
                                                    // is added; both branches then add under the same
                                                    // "OverflowTab" tag.
                                                    if (frag instanceof AboutTab) {
                                                        ((AboutTab)frag).setBottomMargin(true);


                                                        TabLayoutNavigator.add(frag, "OverflowTab");
                                                    } else {
                                                        TabLayoutNavigator.add(frag, "OverflowTab");
                                                    }
                                                } catch (Exception ex)
                                                {
                                                    ex.printStackTrace();
                                                }

                                            }
                                        }
        );


        topLevelContainer.addView(listView);

        return topLevelContainer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("BRIDENO", "LVATabBarOverflowTab Config Changed!");

        // The detach and attach make onCreateView run again, so the padding and list are rebuilt
        // for the new configuration.
        FullScreenNavigator.refreshFragment(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

            // Runs whether the hint becomes true or false, so the login container is hidden
            // whenever the pager updates this page's visibility hint.
            LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.GONE);
    }

}
