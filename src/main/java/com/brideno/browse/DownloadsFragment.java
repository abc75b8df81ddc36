/*
 * Lists the videos stored on the device, or shows the shared empty state when there are none.
 * setupRecyclerView wraps a locally built Downloads Tab in a CollectionOrVideoAdapter. It turns
 * each downloaded Video into a TabItem that refers to it by video id and hands the list to the
 * adapter. The listener given to the adapter decorates each row with a round button and routes
 * taps to the details screen.
 */
package com.brideno.browse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.Feature;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.video_tab.CollectionOrVideoAdapter;
import com.brideno.core.video_tab.CollectionOrVideoListener;

import java.util.ArrayList;

public class DownloadsFragment extends BaseBrowseFragment {
    private Tab tab;
    private RecyclerView recyclerVideo;
    private ArrayList<TabItem> tabItems;
    private CollectionOrVideoAdapter adapter;

    public static DownloadsFragment newInstance() {

        Bundle args = new Bundle();

        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The count decides between building the list and the empty-state view; the list itself is
        // filled from a second getDownloadedVideos call in setupRecyclerView.
        if (Utilities.getDownloadedVideos().length > 0){
            setupRecyclerView(view);
        }else {
            showNoVideo(view);
        }
    }

    private void setupRecyclerView(@NonNull View view) {
        tabItems = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The Tab is built in place with a name, main-tab flag and template name; the same object
        // goes to the adapter and to showDetailsScreen when a row is tapped.
        tab = new Tab();
        tab.setName("Downloads");
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");
        adapter = new CollectionOrVideoAdapter(inflater, tab, 3, new CollectionOrVideoListener() {
            @Override
            public void onPivotShareCarouselItemClick(Feature feature, RelativeLayout buttonLayout, Tab parentTab) {
                // Carousel share clicks are ignored on this page.
                return;
            }

            @Override
            public void setUpTabItem(TabItem tabItem, ViewGroup layoutRoot, RelativeLayout buttonLayout, TextView labelRunningTime, View buyNow) {

                // The button background comes from the HighlightHEX property, stored without a
                // hash, and the icon is white.
                int textHighlight = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                int color = Color.WHITE;
                ImageButton button = addRoundButton(buttonLayout, "goToAnotherView", textHighlight, color);
                // Listeners are cleared first and then replaced by one listener shared by the
                // round button and the whole row; both open the details screen for that row's
                // video.
                button.setOnClickListener(null);
                layoutRoot.setOnClickListener(null);

                final Video videoBeingDisplayed = tabItem.getVideo();

                // When the row has a buy-now view, an unpurchased video shows it, while a
                // purchased or missing video hides the whole button area instead.
                if (buyNow!=null) {
                    if (videoBeingDisplayed != null && !videoBeingDisplayed.isPurchased()) {
                        buyNow.setVisibility(View.VISIBLE);
                    } else {
                        buttonLayout.setVisibility(View.GONE);
                    }
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilities.showDetailsScreen(videoBeingDisplayed, tab, DownloadsFragment.this, 0, false);
                    }
                };
                button.setOnClickListener(listener);
                layoutRoot.setOnClickListener(listener);
            }

            @Override
            public void setUpTabItem(TabItem item, ViewGroup layoutRoot, View buyNow) {
                // Rows without a round-button area only toggle buy-now from the item's purchase
                // state.
                if (item.isPurchased()) {
                    buyNow.setVisibility(View.GONE);
                } else {
                    buyNow.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerVideo = (RecyclerView) view.findViewById(R.id.list_item);
        recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
        recyclerVideo.addItemDecoration(new DividerItemDecoration(LVATabUtilities.context,
                DividerItemDecoration.VERTICAL));
        recyclerVideo.setAdapter(adapter);
        recyclerVideo.setVisibility(View.VISIBLE);
        Video[] downloads = Utilities.getDownloadedVideos();
        for (int i = 0; i < downloads.length; i++) {
            TabItem item = new TabItem();
            item.setTabId("Downloads");
            item.setChildId(downloads[i].getVideoId());
            item.setType("video");
            // Positions are 1-based strings, so the third download gets "3".
            item.setPosition(""+(i + 1));
            tabItems.add(item);
        }
        adapter.setDataSource(tabItems);
    }

    /**
     * Creates the round button and pins it to the parent's right edge instead of the bottom with a
     * 25 px right margin, then adds it to the layout and tags it "RoundButton".
     */
    private ImageButton addRoundButton(RelativeLayout layout, String imageName, int backgroundColor, int foregroundColor) {

        int buttonDimensionDP = 30;

        // The 30 dp size is converted to pixels by screen density and truncated: at density 2.0
        // the button is 60 px, and at 1.5 it is 45 px.
        ImageButton button = LVATabUtilities.createRoundButton(imageName, (int) (buttonDimensionDP *LVATabUtilities.getScreenDensity()), backgroundColor, foregroundColor);
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).rightMargin = 25;
        layout.addView(button);
        button.setTag("RoundButton");

        return button;
    }


    @Override
    protected int getDrawable() {
        return com.NWChurch.NWChurch.R.drawable.ic_downloads;
    }

    @Override
    protected int getLayout() {
        return com.NWChurch.NWChurch.R.layout.fragment_downloads;
    }

    @Override
    protected int getTextNoVideo() {
        return com.NWChurch.NWChurch.R.string.no_download;
    }
}
