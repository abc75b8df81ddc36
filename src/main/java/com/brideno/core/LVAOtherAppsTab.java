/*
 * A fragment tab that lists other apps in a single-column grid. setTabPosition and setSubTabNumber
 * must be called before the view is created, because the tab and sub-tab numbers choose both the
 * files to read and the SharedPreferences key. onCreateView reads the tab's properties and
 * entries, overlays values saved in SharedPreferences, and builds the grid with
 * LVAOtherAppsTabArrayAdapter and a click handler. onPause writes the array back under the same
 * key. A click on an entry whose filename is "blank" shows a not-available dialog; any other click
 * opens that filename in the app store.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class LVAOtherAppsTab extends LVAFragment {


    public LVAVideo videos[];
    public Map<String, String> viewProperties = new HashMap<String, String>();

    /**
     * A subTabNumber of -1 marks a top-level tab and selects the files without a submenu suffix.
     */
    private int tabNumber = -1, subTabNumber = -1, subSubTabNumber = -1;
    /**
     * These flags are static, so they are shared by every instance of this tab; onPause clears
     * TAB_REFRESHED only when no refresh is in progress.
     */
    private static Boolean TAB_IN_MIDDLE_OF_REFRESH = false;
    private static Boolean TAB_REFRESHED;
    
    static int indexOfVideoToPlay;

    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BRIDENO", "LVAOtherAppsTab onCreateView");

        /*** INITIALIZE APPROPRIATE VARIABLES ***/
        if (this.subTabNumber == -1) {
            // For tab 3, this reads "properties_tab3" and "tab3data".
            this.viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + this.tabNumber);
            this.videos = LVATabUtilities.readVideoVariables("tab" + this.tabNumber + "data");
        } else {
            try {
                // For tab 2, sub-tab 1, this reads "properties_tab2_submenu1". If that resource is
                // missing, it falls back to submenu0's properties. The data file
                // "tab2_submenu1_data" has no fallback.
                this.viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + this.tabNumber + "_submenu" + this.subTabNumber);
            } catch (Resources.NotFoundException e) {
                this.viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + this.tabNumber + "_submenu0");
            }
            this.videos = LVATabUtilities.readVideoVariables("tab" + this.tabNumber + "_submenu" + this.subTabNumber + "_data");
        }
        /**************************************************/
        
        //Read videos array from SharedPreferences
        Log.d("BRIDENO", "Reading video file sizes from SharedPreferences");
        // The key joins the tab and sub-tab numbers, giving for example "LVAOtherAppsTab2:1", or
        // "LVAOtherAppsTab3:-1" for a top-level tab. It must match the key used in onPause so
        // saved values round-trip.
        this.videos = LVATabUtilities.updateVideosArrayFromSharedPreferences(this.videos, "LVAOtherAppsTab" + this.tabNumber + ":" + this.subTabNumber);
        
        return setUpOtherAppsView(inflater, container);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving uses the same key that onCreateView reads, so the next view creation picks up
        // this array's state.
        LVATabUtilities.writeVideosArrayToSharedPreferences(this.videos, "LVAOtherAppsTab" + this.tabNumber + ":" + this.subTabNumber);
        if (!TAB_IN_MIDDLE_OF_REFRESH) TAB_REFRESHED = false;  // clear flag
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ViewGroup setUpOtherAppsView(LayoutInflater inflater, ViewGroup container) {

        int[] screen = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screen[0];
        int screenHeight = screen[1];

        RelativeLayout relativeLayout = new RelativeLayout(LVATabUtilities.mainActivity);
        relativeLayout.setId(LVAConstants.FRAGMENT_CONTAINER);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_other_apps, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // A single column with transparent cache hint, selector and background lets the cell
        // drawables from the adapter show without a highlight or over-scroll glow.
        gridView.setNumColumns(1);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setVerticalSpacing(5);

        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The adapter and the click listener both index this.videos by position, so a clicked row
        // maps to the entry it displays.
        gridView.setAdapter(new LVAOtherAppsTabArrayAdapter(LVATabUtilities.mainActivity, this.videos, screenWidth, screenHeight, this.viewProperties, this.tabNumber, this.subTabNumber));
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("BRIDENO", "Clicked " + position);
                // The listener reads the videos field at click time, so it follows any later
                // reassignment of the array.
                if (videos[position].getFilename().equals("blank")) {
                    android.app.AlertDialog alertDialog = new AlertDialog.Builder(
                            LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("Sorry, this app isn't available on Android")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                    // The message view is looked up after show(), when the dialog's content
                    // exists, so it can be centered and padded.
                    TextView alertDialogMessage = (TextView) alertDialog.findViewById(android.R.id.message);
                    alertDialogMessage.setGravity(Gravity.CENTER);
                    alertDialogMessage.setPadding(0, 20, 0, 0);
                    alertDialog.show();

                } else {
                    LVATabUtilities.goToAppInAppStore(videos[position].getFilename());
                }

            }
        });
        
        Log.d("BRIDENO", "Setting up background for LVAOtherAppsTab");

        // The tab background is drawn from the same properties map that styles the cells.
        LVATabUtilities.setUpTabBackground(rootView, this.viewProperties);

        return rootView;
    }

    public void setTabPosition(int tabNumber) {
        this.tabNumber = tabNumber;
    }

    public void setSubTabNumber(int subTabNumber) {
        this.subTabNumber = subTabNumber;
    }

}
