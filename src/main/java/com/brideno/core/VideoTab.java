/*
 * Shows one video tab: onCreateView looks the tab up in LVATabUtilities.vidAppTabs by tabId, so
 * tabId must be set first. When every video is loaded it builds a TableLayout of section headers,
 * horizontal strips of child collections and grid rows. Otherwise it requests the remote items,
 * returns a spinner, and polls on a background thread for about 30 seconds before asking
 * LVATabUtilities to detach and re-attach the fragment. Each grid cell gets one round button
 * chosen by item type, purchase state and download state. Downloads run in DownloadTask, tracked
 * in a static list shared by all instances, which finds its cell by an Integer tag.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import com.brideno.helper.Config;

public class VideoTab extends LVAFragment {
	/**
	 * Filled in onCreateView from the shared tab map. The other instance methods read it, so none
	 * of them may run before onCreateView.
	 */
	private Tab tab; // The tab belonging to this fragment
	/**
	 * Label text size in dp, fixed at 18 in onCreateView. It is also the base of roundButtonWidth,
	 * and half of it is the running-time text size.
	 */
	private int labelFontSize;
	/**
	 * Round button diameter in pixels, computed as labelFontSize * 2 * density (18 * 2 * 2.0 = 72
	 * px on a density-2.0 screen). The same amount is added as right padding to each label so the
	 * text stops short of the button.
	 */
	private int roundButtonWidth;
	/**
	 * Read once in onCreateView. Grid cell tags and DownloadTask positions are indices into this
	 * list, so it must not be reordered while cells or tasks refer to it.
	 */
	private ArrayList<TabItem> tabItems;
	/**
	 * Zero-based index of the tab in the tab bar, where -1 means unset. Sub-tabs opened from a
	 * cell receive the parent's value through setTabPosition, so they keep pointing at the
	 * parent's bar slot.
	 */
	private int tabPosition = -1;
	/**
	 * Key used in onCreateView to fetch the tab from LVATabUtilities.vidAppTabs. It must be set
	 * through setTabId before the view is created.
	 */
	public String tabId;
	/**
	 * Only stored and returned through its accessors in this class.
	 */
	public String templateId;

	/**
	 * Created anew by setUpTableLayout on each grid build. Row building, header building and the
	 * cell lookup used by downloads all work on the current instance.
	 */
	private TableLayout tableLayout;
	/**
	 * Static, so tasks outlive the fragment that started them and are visible to every VideoTab.
	 * Entries are only added here, never removed, so the running check and cancelVideoDownload
	 * also scan finished tasks.
	 */
	static ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
	
	//  This method runs after the activity calls attach(),
	//  and gets the fragment's UI prepared.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("BRIDENO", "VideoTab onCreateView TabId - " + tabId);

		//   The tab shouldn't change after this point so it's safe to update local variables
		tab = LVATabUtilities.vidAppTabs.get(tabId);
		tabItems = tab.getItemList();

		// Set the position if it hasn't yet been set
		if (tabPosition == -1) {
			// The tab stores a one-based position string: "3" becomes index 2. A value that is not
			// numeric makes Integer.parseInt throw NumberFormatException. A position already set
			// by setTabPosition is kept.
			tabPosition = Integer.parseInt(tab.getPosition()) - 1; // The -1 is for zero-indexed arrays
		}
		
		labelFontSize = 18;
		// With a screen density of 3.0 this gives 18 * 2 * 3.0 = 108 px.
		roundButtonWidth = (int) (labelFontSize * 2 * LVATabUtilities.getScreenDensity());
		
		// Two paths. Loaded tabs build the grid at once. Others start their remote requests,
		// return a spinner, and rely on the polling thread to trigger a rebuild that takes this
		// branch.
		if (tab.allVideosAreLoaded()) {
			return setUpGridView(inflater, container);
		}
		else {
			
			// Begin loading in the VHX videos
			if (tab.isVHXTabWithVideosStillToBeLoaded()) {
				Log.e("BRIDENO", "This is a VHX tab with items still to be loaded!");

				// The VHXTabType property must be present, since equals is called on its value.
				// The request name is the prefix plus the tab id, for example "itemsForCollection"
				// + "12" gives "itemsForCollection12".
				if (tab.getProperties().get("VHXTabType").equals("SubscriptionCollection")) {
					IntegrationVHX.getVHXData("itemsForCollection" + tabId);
				}
				else if (tab.getProperties().get("VHXTabType").equals("TitleCollection")) {
					IntegrationVHX.getVHXData("itemsForProduct" + tabId);
				}
			}

			// Only the "collection" and "author" types start a request here. For any other type
			// nothing is requested, and the poll below simply waits.
			if (tab.isPivotshareTabWithVideosStillToBeLoaded()) {
				Log.e("BRIDENO", "This is a Pivotshare tab with items still to be loaded!");

				if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType().equals("collection")) {
					IntegrationPivotshare.getCollectionMedia(tabId);
				}

				if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType().equals("author")) {
					IntegrationPivotshare.getAuthorMedia(tabId);
				}
			}

			// Wait for the videos to load, then rebuild the fragment
			new Thread() {
				@Override
				public void run() {
					// The loop makes up to 30 checks one second apart, so it gives up after about
					// 30 seconds. It stops early as soon as allVideosAreLoaded returns true.
					int retryLimit = 30;
					int retries;
					for (retries = 0; !tab.allVideosAreLoaded() && retries < retryLimit; retries++) {
						Log.d("BRIDENO", "All videos have not yet been loaded!");
						try {
							Log.d("BRIDENO", "Sleeping...");
							// An interrupted sleep is only logged, and the loop goes on counting
							// retries.
							sleep(1000);
						} catch (Exception sleepException) {
							Log.d("BRIDENO", "waitForVideosToLoad ERROR", sleepException);
						}
					}
					// Loading is checked again after the loop, so a tab that finishes on the last
					// retry still counts as a success. The detach and attach reruns onCreateView,
					// which then takes the grid path.
					if (tab.allVideosAreLoaded()) {
						Log.d("BRIDENO", "All videos have been loaded! Detaching and attaching fragment.");
						LVATabUtilities.detachAndAttachFragment(tabPosition);
					}
					else if (retries >= retryLimit && !LVATabUtilities.videoLoadingErrorAlreadyDisplayed) {
						Log.e("BRIDENO", "ERROR - Videos were not loaded after " + retryLimit + " retries.");
						// Dialogs must be shown on the UI thread, so the alert is posted to the
						// main activity from this worker thread.
						LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
										.setTitle("Sorry, we couldn't load your video information.")
										.setMessage("Please check your internet connection and try again later.")
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
							}
						});
						// This is a static flag, so across the app only the first tab that times
						// out shows the alert. Later timeouts only log.
						LVATabUtilities.videoLoadingErrorAlreadyDisplayed = true;
					}
				}
			}.start();

			// This spinner frame stays on screen until the re-attach replaces it with the grid.
			return returnEmptyFrameWithLoadingIcon(inflater, container);
		}
	}
	
	/**
	 * Inflates the same root layout as the loading frame, then places a freshly built table under
	 * mainLinearLayout.
	 */
	private ViewGroup setUpGridView(LayoutInflater inflater, ViewGroup container) {
		// Inflate the fullscreen LinearLayout
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_grid_view, container, false);
		
	    LinearLayout mainLinearLayout = (LinearLayout) rootView.findViewById(R.id.mainLinearLayout);
	    
		// Must run before addView, because it is the step that assigns the tableLayout field.
		setUpTableLayout();
		mainLinearLayout.addView(tableLayout);

		return rootView;
	}

	/**
	 * Walks tabItems in order while keeping a pending row of grid cells. "horizontal" items become
	 * a full-width HorizontalScrollView of child collection cards. "vertical" items, and items
	 * with any other template, become grid cells grouped into rows of calculateNumberOfColumns. A
	 * header is added before item 0 when it is horizontal, and before the first vertical item
	 * whose index equals horizontalTemplatesSeen.
	 */
	private void setUpTableLayout() {
		tableLayout = new TableLayout(LVATabUtilities.context);
		tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((LinearLayout.LayoutParams)tableLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
		tableLayout.setBackgroundColor(Color.BLACK);

		int padding = (int) (2 * LVATabUtilities.getScreenDensity());
		// The bottom padding adds the tab bar height so the last row can scroll clear of the bar.
		// At density 2.0, padding is 4 px, so the top is 20 px and the bottom is the bar height
		// plus 20 px.
		tableLayout.setPadding(0, 5*padding, 0, LVATabUtilities.getTabBarHeight() + (5 * padding));

		ArrayList<View> row = new ArrayList<View>();
		// Counts the horizontal items passed so far. A vertical item at index i ==
		// horizontalTemplatesSeen has only horizontal items before it, so it starts the grid
		// section. For example, H, H, V puts a header before index 2, and V at index 0 also gets
		// one.
		int horizontalTemplatesSeen = 0;
		for (int i = 0; i < tabItems.size(); i++) {
			if (tabItems.get(i).getTemplate().equals("horizontal")) {
				if (i == 0) {
					String sectionHeader = tabItems.get(i).getSectionHeader();
					if (row.size() > 0) {
						addRowToTableLayout(row);
						row = new ArrayList<View>();
					}
					addSectionHeaderToTableLayout(sectionHeader);
				}

				LVATabUtilities.getScreenDensity();
				// 8 dp becomes 16 px at density 2.0. It is used as the left margin of every card
				// in the strip.
				int margin = (int) (8 * LVATabUtilities.getScreenDensity());

				HorizontalScrollView hsv = new HorizontalScrollView(LVATabUtilities.context);
				hsv.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				hsv.setBackgroundColor(Color.TRANSPARENT);


				LinearLayout ll = new LinearLayout(LVATabUtilities.context);
				ll.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setBackgroundColor(Color.TRANSPARENT);

				// Add each of the items from the tab
				ArrayList<TabItem> tabItemsFromSubTab = LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getItemList();
				// Entries whose type is not "collection" stay null and are left out of the strip.
				Tab[] subTab = new Tab[tabItemsFromSubTab.size()];
				// Indices stay aligned with the child item list, so getHorizontalScrollViewItem
				// receives the whole array plus the original index.
				for (int j = 0; j < subTab.length; j++) {
					if (tabItemsFromSubTab.get(j).getType().equals("collection")) {
						subTab[j] = LVATabUtilities.vidAppTabs.get(tabItemsFromSubTab.get(j).getChildId());
					}
				}
				// The strip joins the table only after all its cards are built. A
				// NullPointerException while building it is printed, the strip is left out, and
				// the outer loop moves to the next item.
				try {
					for (int j = 0; j < subTab.length; j++) {
						if (subTab[j] == null)
							continue;
						Log.e("BRIDENO", "Adding video " + j);
						View itemDataView = getHorizontalScrollViewItem(j, subTab, ll);
						((LinearLayout.LayoutParams)itemDataView.getLayoutParams()).leftMargin = margin;
						ll.addView(itemDataView);
					}
					hsv.addView(ll);
					tableLayout.addView(hsv);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				horizontalTemplatesSeen++;
			}
			else if (tabItems.get(i).getTemplate().equals("vertical")) {
				if (i == horizontalTemplatesSeen) {
					String sectionHeader = tabItems.get(i).getSectionHeader();
					if (row.size() > 0) {
						addRowToTableLayout(row);
						row = new ArrayList<View>();
					}
					addSectionHeaderToTableLayout(sectionHeader);
				}

				// The Integer tag is the item's index in tabItems. DownloadTask later finds this
				// cell through getGridViewItemFromTableLayout by comparing that tag with its
				// position.
				View itemDataView = getBasicGridViewItem(i, tableLayout);
				itemDataView.setTag(i);
				((LinearLayout.LayoutParams) itemDataView.getLayoutParams()).weight = 1;
				row.add(itemDataView);
				// A row is flushed when it holds calculateNumberOfColumns cells or at the last
				// item. With 2 columns and 5 grid items the rows hold 2, 2 and 1 cells. If the
				// column count is 0, the size test never matches and cells wait for the last item.
				if (row.size() == calculateNumberOfColumns() || i == tabItems.size() - 1) {
					addRowToTableLayout(row);
					row = new ArrayList<View>();
				}
			}
			else {
				// Items with any other template are laid out exactly like vertical ones, except
				// that no section header is ever added for them.
				View itemDataView = getBasicGridViewItem(i, tableLayout);
				itemDataView.setTag(i);
				((LinearLayout.LayoutParams)itemDataView.getLayoutParams()).weight = 1;
				row.add(itemDataView);
				if (row.size() == calculateNumberOfColumns() || i == tabItems.size() - 1) {
					addRowToTableLayout(row);
					row = new ArrayList<View>();
				}
			}
		}
	}
	
	/**
	 * Wraps the pending cells in one TableRow with a 25 dp bottom gap. Every cell gets width 0 and
	 * the same weight, equal to the column count, so the row's width is split evenly. Short rows
	 * are padded with empty Views, so a partial last row keeps the widths of full rows.
	 */
	private void addRowToTableLayout(ArrayList<View> row) {
		int marginInDP = 25;
		int padding = (int) (marginInDP * LVATabUtilities.getScreenDensity());
		int smallMarginInDP = 8;
		int smallMargin = (int) (smallMarginInDP * LVATabUtilities.getScreenDensity());
	
		TableRow.LayoutParams singleCellLayoutParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		singleCellLayoutParams.setMargins(0, 0, 0, padding);

		TableRow.LayoutParams middleCellLayoutParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		middleCellLayoutParams.setMargins(0, 0, smallMargin, padding);
				
		TableRow.LayoutParams leftCellLayoutParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		leftCellLayoutParams.setMargins(smallMargin, 0, smallMargin, padding);

		TableRow rowOfTableLayout = new TableRow(LVATabUtilities.context);

		// If this is a single column
		if (calculateNumberOfColumns() == 1) {
			for (int i = 0; i < row.size(); i++) {
				rowOfTableLayout.addView(row.get(i), singleCellLayoutParams);
			}
			// Add empty cells to take up the remaining room!
			for (int i = row.size(); i < calculateNumberOfColumns(); i++) {
				View dummyView = new View(LVATabUtilities.context);
				rowOfTableLayout.addView(dummyView, singleCellLayoutParams);
			}
		}
		else {
			for (int i = 0; i < row.size(); i++) {
				if (i == 0) {
					rowOfTableLayout.addView(row.get(i), leftCellLayoutParams);
				}
				else {
					rowOfTableLayout.addView(row.get(i), middleCellLayoutParams);
				}
			}
			// Add empty cells to take up the remaining room!
			for (int i = row.size(); i < calculateNumberOfColumns(); i++) {
				View dummyView = new View(LVATabUtilities.context);
				rowOfTableLayout.addView(dummyView, middleCellLayoutParams);
			}
		}
		tableLayout.addView(rowOfTableLayout, new TableLayout.LayoutParams());

	}
	
	/**
	 * Builds a cell from grid_item5 with a translucent dark label strip. It mirrors
	 * getBasicGridViewItem, but tests purchase through Utilities.isIAPPurchased with the product
	 * id and tests for a preview by comparing the preview id with "0".
	 */
	private View getLargeGridViewItem(int position, ViewGroup container) {
		// Inflate the grid space
		LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addItemLayout = inflater.inflate(R.layout.grid_item5, container, false);
		
		RelativeLayout mainRelativeLayout = (RelativeLayout) addItemLayout.findViewById(R.id.mainRelativeLayout);
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.thumbnailRL);

		RelativeLayout labelRL = (RelativeLayout) mainRelativeLayout.findViewById(R.id.labelRL);
		TextView labelTextView = (TextView) addItemLayout.findViewById(R.id.labelTextView);
		TextView labelRunningTimeTextView = (TextView) addItemLayout.findViewById(R.id.labelRunningTime);

		// Label (whether a video or tab)
		labelTextView.setText(tabItems.get(position).getItemNameOrTitle());
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelFontSize);
		labelTextView.setTextColor(Color.WHITE);
        labelTextView.setTypeface(LVATabUtilities.latoRegular);

		// Add padding so text won't run into round button
		labelTextView.setPadding(labelTextView.getPaddingLeft(), labelTextView.getPaddingTop(), labelTextView.getPaddingRight() +  roundButtonWidth, labelTextView.getPaddingBottom());

		// Rounded highlight background (built but not applied to the label)
        GradientDrawable gd = new GradientDrawable();
        // The HighlightHEX property is stored without a leading '#', which is prepended here.
        // Color.parseColor throws IllegalArgumentException if the value is malformed.
        gd.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        gd.setCornerRadius((int) (2 * LVATabUtilities.getScreenDensity()));
		labelRL.setBackgroundColor(Color.parseColor("#55000000"));
		
		// Running time on top of thumbnail
		labelRunningTimeTextView.setTextColor(Color.WHITE);
		// Half the label size is truncated to an int: 18 * 0.5 = 9 dp.
		labelRunningTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (labelFontSize * 0.5));
        labelRunningTimeTextView.setTypeface(LVATabUtilities.latoRegular);
		labelRunningTimeTextView.setText(tabItems.get(position).getRunningTimeOrNumberOfItemsInSubTabs());
		
		// Thumbnail
		String imageURI = tabItems.get(position).getThumbnailSource();
		ImageView thumbnailImage = (ImageView) addItemLayout.findViewById(R.id.thumbnailImage);
		ImageView playSymbolImage = (ImageView) addItemLayout.findViewById(R.id.playSymbolImage);
		final ProgressBar loadingIcon = (ProgressBar) addItemLayout.findViewById(R.id.loadingIcon);
		TextView runningTimeTextView = (TextView) addItemLayout.findViewById(R.id.runningTime);

		// Items from the two data sources named here carry complete thumbnail addresses. Other
		// items carry a relative image name, which is joined into an app-specific path with the
		// app id and passed through Config.url.
		if (!tab.dataSource.equals("VHX") && !tab.dataSource.equals("Pivotshare"))
            imageURI = Config.url("http://cdn.example/" + tab.getAppId() + "/images/" + imageURI);


		// Glide loads the image asynchronously. The listener hides the cell's spinner once the
		// image is ready, and returning false lets Glide put the image into thumbnailImage itself.
		// On failure the spinner stays visible.
		Glide.with(LVATabUtilities.context)
				.load(imageURI)
				.fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						loadingIcon.setVisibility(View.GONE);
						return false;
					}
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}
				})
				.into(thumbnailImage);
		
		// Round button depending on the item type and purchase state
		if (tabItems.get(position).getType().equals("video")) {
			if (!Utilities.isIAPPurchased(tabItems.get(position).getProductId())) {
				if (tabItems.get(position).getVideo().getChapters().size() > 0) {
					addShowDetailButton(mainRelativeLayout, labelRL, tabItems.get(position).getVideo());
				}
				else {
                    addPurchaseButton(mainRelativeLayout, labelRL, tabItems.get(position).getVideo());
                }
			}
			else {
				if (tabItems.get(position).getVideo().getChapters().size() > 0) {
					addShowDetailButton(mainRelativeLayout, labelRL, tabItems.get(position).getVideo());
				}
				else {
					if (!tabItems.get(position).getVideo().getPreviewVideoId().equals("0")) {
					    addPlayVideoButton(mainRelativeLayout, labelRL, position, tabItems.get(position).getVideo().getPreviewVideo());
                    }
					else {
                        addPlayVideoButton(mainRelativeLayout, labelRL, position, tabItems.get(position).getVideo());
                    }
				}
			}
		}
		// This is a separate check rather than an else, but a "video" item can never match it. So
		// each item gets at most one round button, and items of other types get none.
		if (tabItems.get(position).getType().equals("tab") || tabItems.get(position).getType().equals("collection")) {
			addGoToAnotherViewButton(mainRelativeLayout, labelRL, tabItems.get(position).getChildId());
		}

		return addItemLayout;
	}

	/**
	 * Builds the cell used for every grid item in setUpTableLayout from grid_item_basic. The label
	 * strip is transparent, and the purchase and preview checks are asked of the Video object
	 * itself.
	 */
	private View getBasicGridViewItem(int position, ViewGroup container) {
		// Inflate the grid space
		LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addItemLayout = inflater.inflate(R.layout.grid_item_basic, container, false);
		
		RelativeLayout mainRelativeLayout = (RelativeLayout) addItemLayout.findViewById(R.id.mainRelativeLayout);
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.thumbnailRL);

		RelativeLayout labelRL = (RelativeLayout) mainRelativeLayout.findViewById(R.id.labelRL);
		TextView labelTextView = (TextView) addItemLayout.findViewById(R.id.labelTextView);
		TextView labelRunningTimeTextView = (TextView) addItemLayout.findViewById(R.id.labelRunningTime);

		// Label (whether a video or tab)
		labelTextView.setText(tabItems.get(position).getItemNameOrTitle());
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelFontSize);
		labelTextView.setTextColor(Color.WHITE);
        labelTextView.setTypeface(LVATabUtilities.latoRegular);

		// Add padding so text won't run into round button
		labelTextView.setPadding(labelTextView.getPaddingLeft(), labelTextView.getPaddingTop(), labelTextView.getPaddingRight() + roundButtonWidth, labelTextView.getPaddingBottom());

		// Rounded highlight background (built but not applied to the label)
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        gd.setCornerRadius((int) (2 * LVATabUtilities.getScreenDensity()));
		// Unlike the large cell, the label strip is transparent here, so the label sits directly
		// over the thumbnail.
		labelRL.setBackgroundColor(Color.TRANSPARENT);

		// Add running time
		labelRunningTimeTextView.setTextColor(Color.WHITE);
		labelRunningTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (labelFontSize * 0.5));
        labelRunningTimeTextView.setTypeface(LVATabUtilities.latoRegular);
		labelRunningTimeTextView.setText(tabItems.get(position).getRunningTimeOrNumberOfItemsInSubTabs());
		
		// Thumbnail
		String imageURI = tabItems.get(position).getThumbnailSource();
		ImageView thumbnailImage = (ImageView) addItemLayout.findViewById(R.id.thumbnailImage);
		ImageView playSymbolImage = (ImageView) addItemLayout.findViewById(R.id.playSymbolImage);
		final ProgressBar loadingIcon = (ProgressBar) addItemLayout.findViewById(R.id.loadingIcon);
		TextView runningTimeTextView = (TextView) addItemLayout.findViewById(R.id.runningTime);

		if (!tab.dataSource.equals("VHX") && !tab.dataSource.equals("Pivotshare"))
            imageURI = Config.url("http://cdn.example/" + tab.getAppId() + "/images/" + imageURI);

		Glide.with(LVATabUtilities.context)
				.load(imageURI)
				.fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						loadingIcon.setVisibility(View.GONE);
						return false;
					}
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}
				})
				.into(thumbnailImage);
		
		// Round button depending on the item type and purchase state
		if (tabItems.get(position).getType().equals("video")) {
			// Read once and reused by the purchase, chapter and preview checks that follow.
			final Video video = tabItems.get(position).getVideo();
			if (!video.isPurchased()) {
				if (video.getChapters().size() > 0) {
					addShowDetailButton(mainRelativeLayout, labelRL, tabItems.get(position).getVideo());
				}
				else {
                    addPurchaseButton(mainRelativeLayout, labelRL, video);
                }
			}
			else {
				if (video.getChapters().size() > 0) {
					addShowDetailButton(mainRelativeLayout, labelRL, video);
				}
				else {
					// When a preview exists, the passed video is the preview, and playback and the
					// download-state test use it. downloadVideo and cancelVideoDownload, however,
					// look the video up again from tabItems by position.
					if (video.hasPreviewVideo()) {
						addPlayVideoButton(mainRelativeLayout, labelRL, position, video.getPreviewVideo());
                    }
					else {
						addPlayVideoButton(mainRelativeLayout, labelRL, position, video);
					}
				}
			}
		}
		if (tabItems.get(position).getType().equals("tab") || tabItems.get(position).getType().equals("collection")) {
			addGoToAnotherViewButton(mainRelativeLayout, labelRL, tabItems.get(position).getChildId());
		}

		return addItemLayout;
	}

	/**
	 * Builds a fixed-width card for subTab[position] showing its name and thumbnail. No round
	 * button or click listener is attached here. The caller must skip null entries, since the name
	 * is read without a check.
	 */
	private View getHorizontalScrollViewItem(int position, Tab[] subTab, ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addItemLayout = inflater.inflate(R.layout.horizontal_item, container, false);

		RelativeLayout mainRelativeLayout = (RelativeLayout) addItemLayout.findViewById(R.id.mainRelativeLayout);
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout) mainRelativeLayout.findViewById(R.id.thumbnailRL);

		TextView labelTextView = (TextView) addItemLayout.findViewById(R.id.labelTextView);
		TextView labelRunningTimeTextView = (TextView) addItemLayout.findViewById(R.id.labelRunningTime);

		// 200 dp becomes 400 px at density 2.0, so every card in a strip has the same width
		// whatever its thumbnail.
		mainRelativeLayout.getLayoutParams().width = (int) (200 * LVATabUtilities.getScreenDensity());

		// Label (whether a video or tab)
		labelTextView.setText(subTab[position].getName());
		labelTextView.setTextColor(Color.WHITE);
        labelTextView.setTypeface(LVATabUtilities.latoRegular);

		// Thumbnail
		String imageURI;
		ImageView thumbnailImage = (ImageView) addItemLayout.findViewById(R.id.thumbnailImage);
		ImageView lockSymbolImage = (ImageView) addItemLayout.findViewById(R.id.lockSymbolImage);
		final ProgressBar loadingIcon = (ProgressBar) addItemLayout.findViewById(R.id.loadingIcon);

		// For the two data sources named here, the thumbnail source is already a full address and
		// the lock symbol is hidden. Otherwise it is a relative name joined into the app image
		// path, and the lock symbol stays as inflated. The DataSource property must be present,
		// since equals is called on its value.
		if (tab.getProperties().get("DataSource").equals("YouTube") || tab.getDataSource().equals("Pivotshare")) {
			lockSymbolImage.setVisibility(View.GONE);
			imageURI = subTab[position].getThumbnailSource();
		}
		else {
			imageURI = Config.url("http://cdn.example/" + tab.getAppId() + "/images/" + subTab[position].getThumbnailSource());
		}
		Log.e("BRIDENO", "Image URI - " + imageURI);
		Glide.with(LVATabUtilities.context)
				.load(imageURI)
				.fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						loadingIcon.setVisibility(View.GONE);
						return false;
					}
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}
				})
				.into(thumbnailImage);

		return addItemLayout;
	}
	
	/**
	 * Used while videos are still loading. It has the same root layout as the grid, a fixed light
	 * background, and an indeterminate spinner centred in fullScreenRL.
	 */
	private View returnEmptyFrameWithLoadingIcon(LayoutInflater inflater, ViewGroup container) {
		// Inflate the fullscreen LinearLayout
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_grid_view, container, false);
		rootView.setBackgroundColor(Color.parseColor("#F2F2F2"));

		ProgressBar mSpinner = new ProgressBar(LVATabUtilities.context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSpinner.setLayoutParams(rlp);
        // getResources needs the fragment to be attached, which holds here because onCreateView
        // runs after attach.
        mSpinner.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
		// Bottom padding equal to the tab bar height lifts the spinner towards the middle of the
		// area above the bar.
		mSpinner.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

		RelativeLayout fullScreenRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.fullScreenRL);
		fullScreenRelativeLayout.addView(mSpinner);

		return rootView;
	}

	/**
	 * Downloads one video into the app's private files directory, under a file named by the video
	 * id. It is an inner class, so it reads the fragment's tabItems and table, and position
	 * indexes that fragment's tabItems. The result is null on success or when cancelled, and error
	 * text otherwise.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private int position;
		/**
		 * Recorded as soon as doInBackground starts, before the connection opens.
		 */
		public String urlBeingDownloaded;
		private String videoId;
		/**
		 * Highest percentage reported so far. onProgressUpdate only ever raises it.
		 */
		private int progress;

		public DownloadTask(Context context, int position) {
			this.context = context;
			this.position = position;
			// The video id is kept so cancelVideoDownload can match tasks to videos.
			videoId = tabItems.get(position).getVideo().getVideoId();
			progress = 0;
		}

		@Override
		protected String doInBackground(String... urls) {
			// The partial wake lock keeps the CPU running while the screen is off. The finally
			// block releases it on every exit from the try, including the early HTTP-error return
			// and any caught exception.
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();
			
			// take CPU lock to prevent CPU from going off if the user 
			// presses the power button during download

			OutputStream output = null;
			InputStream input = null;
			HttpURLConnection connection = null;
			try {
				Log.d("BRIDENO", "VideoTab doInBackground(" + urls[0] + ")");

				URL url = new URL(urls[0]);
				urlBeingDownloaded = urls[0];
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// A non-200 response returns text such as "Server returned HTTP 404 Not Found",
				// which onPostExecute logs. The finally block still disconnects and releases the
				// wake lock.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}
				// getContentLength returns -1 when the length is unknown. That value is still
				// stored as the video's file size, and progress reporting is then skipped below.
				int fileLength = connection.getContentLength();

				tabItems.get(position).getVideo().setFileSize(fileLength);
				// The size and purchase flag are persisted under keys built from the video id +
				// "FileSize" and the product id + "Purchased". Failures are only printed, so the
				// download continues. apply() writes asynchronously.
				try {
					PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putInt(tabItems.get(position).getVideo().getVideoId() + "FileSize", tabItems.get(position).getVideo().getFileSize()).apply();
					PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putBoolean(tabItems.get(position).getVideo().getProductId() + "Purchased", tabItems.get(position).getVideo().getProduct().getPurchased()).apply();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Download the file
				input = connection.getInputStream();
				// FileOutputStream replaces any existing file with the same video id.
				String file = context.getFilesDir() + "/" + tabItems.get(position).getVideo().getVideoId();
				output = new FileOutputStream(file);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						break;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception, such as a full disk during write, becomes the result string.
				// onPostExecute searches that string for "No space".
				return e.toString();
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException ignored) { }
				if (connection != null) connection.disconnect();
				wl.release();
			}
			
			// Reached on success and after a cancel break. Both return null.
			return null;
		}

		@Override 
        protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work. It finds this item's cell by its
			// tag and switches it to progress mode: the bar starts at 0, the label texts turn
			// transparent, and the round button becomes a cancel button.
			View viewToUpdateWithProgress = getGridViewItemFromTableLayout(position);

			ProgressBar progressBar = (ProgressBar) viewToUpdateWithProgress.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);

			TextView labelTextView = (TextView) viewToUpdateWithProgress.findViewById(R.id.labelTextView);
			TextView labelRunningTime = (TextView) viewToUpdateWithProgress.findViewById(R.id.labelRunningTime);
			labelTextView.setTextColor(Color.TRANSPARENT);
			labelRunningTime.setTextColor(Color.TRANSPARENT);

			ImageButton roundButton = (ImageButton) viewToUpdateWithProgress.findViewWithTag("RoundButton");
			roundButton.setImageResource(R.drawable.delete_filled);
			// For a 72 px button the padding is 24 px on each side, which leaves 24 px for the
			// delete icon.
			int p = roundButton.getLayoutParams().width / 3;
			roundButton.setPadding(p, p, p, p);
			roundButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					cancelVideoDownload(position);
				}
			});
        }
		
        @Override
        protected void onProgressUpdate(Integer... progressPercent) {
			super.onProgressUpdate(progressPercent);
			// Keeps the maximum, so a lower late value never lowers progress.
			if (progressPercent[0] > progress)
			    progress = progressPercent[0];

			try {
				if (!this.isCancelled()) {
					// Looked up again on every update rather than kept from onPreExecute, so a
					// table rebuilt by setUpTableLayout in the meantime is still found. Any
					// exception while updating is printed and ignored.
					View viewToUpdateWithProgress = getGridViewItemFromTableLayout(position);

					ProgressBar progressBar = (ProgressBar) viewToUpdateWithProgress.findViewById(R.id.progressBar);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progressPercent[0]);

					TextView labelTextView = (TextView) viewToUpdateWithProgress.findViewById(R.id.labelTextView);
					TextView labelRunningTime = (TextView) viewToUpdateWithProgress.findViewById(R.id.labelRunningTime);
					labelTextView.setTextColor(Color.TRANSPARENT);
					labelRunningTime.setTextColor(Color.TRANSPARENT);

					ImageButton roundButton = (ImageButton) viewToUpdateWithProgress.findViewWithTag("RoundButton");
					roundButton.setImageResource(R.drawable.delete_filled);
					int p = roundButton.getLayoutParams().width / 3;
					roundButton.setPadding(p, p, p, p);
					roundButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelVideoDownload(position);
						}
					});
				}
			}
			catch (Exception e) { e.printStackTrace(); }
    	}

		@Override
        protected void onPostExecute(String result) {
			// Runs on the UI thread. A null result shows a toast, an error containing "No space"
			// shows an alert, and other errors are only logged. In every case the current fragment
			// is rebuilt so cells reflect the new download state.
			try {
				if (result != null) {
					Log.d("BRIDENO", "VideoTab Download error: " + result);
					if (result.contains("No space")) {
						new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
								.setTitle("Download error")
								.setMessage("No space left on device.")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					}
				}
				else
					Toast.makeText(context, "Download complete!", Toast.LENGTH_LONG).show();

				Utilities.detachAndAttachCurrentFragment();
			}
			catch (Exception e) { e.printStackTrace(); }
        }
	}

	/**
	 * Adds one full-width centred header row to the table. The margins and padding here are raw
	 * pixels, not scaled by density.
	 */
	private void addSectionHeaderToTableLayout(String sectionHeader) {
		TextView tv = new TextView(LVATabUtilities.context);
		tv.setText(sectionHeader);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		((LinearLayout.LayoutParams)tv.getLayoutParams()).setMargins(25, 5, 25, 10);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setGravity(Gravity.CENTER);

		TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
		rowLayoutParams.setMargins(1, 1, 1, 1);

		TableRow row = new TableRow(LVATabUtilities.context);
		row.addView(tv, rowLayoutParams);

		tableLayout.addView(row);
	}

	/**
	 * Each column needs 300 dp. Portrait divides the shorter screen side and landscape the longer
	 * one, so the result does not depend on how getScreenSize orders width and height. At density
	 * 3.0, 1080x1920 gives 1080 / 900 = 1 in portrait and 1920 / 900 = 2 in landscape. Sides
	 * narrower than 300 dp give 0.
	 */
	private int calculateNumberOfColumns() {
		int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		int columnWidthInDP = 300;
		int columnWidth = (int) (columnWidthInDP * LVATabUtilities.getScreenDensity());

		// If the phone is in portrait
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return Math.min(screenWidth, screenHeight) / columnWidth;
		}
		else { // If the phone is in landscape
			return Math.max(screenWidth, screenHeight) / columnWidth;
		}
	}

	/**
	 * Puts the same listener on the button and on the whole cell. Both open the details screen
	 * with this fragment and tabPosition.
	 */
	private void addShowDetailButton(final RelativeLayout mainRL, RelativeLayout labelRL, final Video video) {
		ImageButton roundButton = addRoundButton(labelRL, "goToAnotherView", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

		final VideoTab thisFragment = this;
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("BRIDENO", "Open Thumbnail Tab!");
				Utilities.showDetailsScreen(video, tab, thisFragment, tabPosition);
			}
		};
		roundButton.setOnClickListener(clickListener);
		mainRL.setOnClickListener(clickListener);
	}

	private void addPlayVideoButton(RelativeLayout mainRL, RelativeLayout labelRL, final int position, final Video video) {

		// isDownloaded is called separately in each branch. VIDEO_DOWNLOADED plays on a tap of the
		// cell and deletes after a prompt; VIDEO_DOWNLOADING only offers cancel; any other state
		// downloads.
		if (video.isDownloaded(LVATabUtilities.context) == LVAConstants.VIDEO_DOWNLOADED) {
			ImageButton roundButton = addRoundButton(labelRL, "delete", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

			// In the downloaded state a tap on the cell plays the passed video with "0". The round
			// button asks for confirmation before deleting.
			mainRL.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Utilities.playVideo(video, "0");
				}
			});
			roundButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// "Yes" sits in the negative slot and "Cancel" in the positive one. After
					// deletion the current fragment is rebuilt, so the cell is created again from
					// the new state.
					new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("Are you sure you would like to delete this video?")
							.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									video.deleteVideo(LVATabUtilities.context);
									Utilities.detachAndAttachCurrentFragment();
								}
							})
							.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				}
			});
		}
        else if (video.isDownloaded(LVATabUtilities.context) == LVAConstants.VIDEO_DOWNLOADING) {
            // While a download runs, the cell itself gets no click listener. Only the button acts,
            // and it cancels the download.
            ImageButton roundButton = addRoundButton(labelRL, "delete", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);
			roundButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					cancelVideoDownload(position);
				}
			});
        }
        else {
			// In the remaining state a tap on the cell still plays the video. The round button
			// starts a download of the item at position.
			ImageButton roundButton = addRoundButton(labelRL, "download", Color.parseColor	("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

			mainRL.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Utilities.playVideo(video, "0");
				}
			});
			roundButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Log.d("BRIDENO", "Round button clicked!");
					downloadVideo(position);
				}
			});
		}
    }

	/**
	 * Opens the child tab as a new VideoTab pushed through TabLayoutNavigator. Passing tabPosition
	 * means the child skips deriving its own position in onCreateView.
	 */
	private void addGoToAnotherViewButton(final RelativeLayout mainRL, RelativeLayout labelRL, final String childId) {
		ImageButton roundButton = addRoundButton(labelRL, "goToAnotherView", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("BRIDENO", "Go to a subTab!");
				VideoTab subTab = new VideoTab();
				subTab.setTabId(childId);
				subTab.setTabPosition(tabPosition);
				TabLayoutNavigator.add(subTab, "");
			}
		};
		roundButton.setOnClickListener(clickListener);
		mainRL.setOnClickListener(clickListener);

	}

	/**
	 * If a purchase screen is already loaded, the tap triggers a back press instead of opening
	 * another. Videos with chapters or a description go to the details screen. Others go straight
	 * to purchaseVideo with the highlight colour, white, colours picked by the ColorScheme
	 * property, and the current pager page.
	 */
	private void addPurchaseButton(final RelativeLayout mainRL, RelativeLayout labelRL, final Video video) {
		ImageButton roundButton = addRoundButton(labelRL, "purchase", Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE);

		final VideoTab thisFragment = this;
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("BRIDENO", "Open purchase screen!");

				if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
					LVATabUtilities.mainActivity.onBackPressed();
				} else {
					if (video.getChapters().size() > 0 || video.hasDescription()) {
						Utilities.showDetailsScreen(video, tab, thisFragment, tabPosition);
					} else {
						// ColorScheme must be present, since equals is called on it. Any value
						// other than "Dark" selects a white background with black text.
						String appColorScheme = LVATabUtilities.appProperties.get("ColorScheme");
						Utilities.purchaseVideo(video.getVideoId(), video, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), Color.WHITE, appColorScheme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE, appColorScheme.equals("Dark") ? Color.WHITE : Color.BLACK, LVATabUtilities.viewPager.getCurrentItem());
					}
				}
			}
		};
		roundButton.setOnClickListener(clickListener);
		mainRL.setOnClickListener(clickListener);

	}

	/**
	 * Pins the button to the right edge of the label strip, vertically centred, with a 25 px right
	 * margin. The "RoundButton" tag is what DownloadTask's findViewWithTag searches for. The casts
	 * assume createRoundButton returns RelativeLayout.LayoutParams.
	 */
	private ImageButton addRoundButton(RelativeLayout labelRL, String buttonType, int outerColor, int innerColor) {
		ImageButton roundButton = LVATabUtilities.createRoundButton(buttonType, roundButtonWidth, outerColor, innerColor);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams)roundButton.getLayoutParams()).rightMargin = 25;
		labelRL.addView(roundButton);
        roundButton.setTag("RoundButton");
		return roundButton;
	}

	/**
	 * Cancels every listed task whose videoId matches this item, including duplicates. cancel on a
	 * task that has already finished has no effect. The video is then deleted and the current
	 * fragment rebuilt.
	 */
	private void cancelVideoDownload(int position) {
		Log.d("BRIDENO", "CANCEL VIDEO DOWNLOADED");
		for (int i = 0; i < downloadTasks.size(); i++)
			if (downloadTasks.get(i).videoId.equals(tabItems.get(position).getVideo().getVideoId()))
				downloadTasks.get(i).cancel(true);

		tabItems.get(position).getVideo().deleteVideo(LVATabUtilities.context);
		Utilities.detachAndAttachCurrentFragment();
	}

	/**
	 * Offline devices only see an alert. When online, any RUNNING task triggers a notice, but the
	 * new task is still created and started. AsyncTask.execute uses a serial executor, so a new
	 * task waits until earlier ones end.
	 */
	private void downloadVideo(int position) {
		if (LVATabUtilities.isConnected()) {
			Boolean downloadAlreadyInProgress = false;
			for (int i = 0; i < downloadTasks.size(); i++)
				if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING)
					downloadAlreadyInProgress = true;
			if (downloadAlreadyInProgress)
				new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("Another download is currently in progress!")
						.setMessage("This download will start once your other downloads are complete.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();

            // The task is registered before it starts, so cancelVideoDownload can find it even
            // while it is still queued.
            DownloadTask videoDownload = new DownloadTask(LVATabUtilities.mainActivity, position);
            VideoTab.downloadTasks.add(videoDownload);
            // Check if this is a VHX video
            if (tabItems.get(position).getVideo().getDataSource().equals("VHX")) {
                LVATabUtilities.downloadVHXVideo(tabItems.get(position).getVideo().getVideoId(), videoDownload);

            }
            else {
                // "&download=1" is appended, which assumes the address already has a query string.
                // String.replace then turns every "http:" into "https:", so an http address is
                // fetched over https.
                videoDownload.execute((tabItems.get(position).getVideo().getDownloadFileUrl() + "&download=1").replace("http:", "https:"));
            }
        }
        else
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Please check your internet connection.")
                    .setMessage("An internet connection is required to download videos.")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
	}

	/**
	 * Cells are matched by the Integer tag that setUpTableLayout stores as the item's index in
	 * tabItems, so the match works only for grid cells, never for horizontal strips or headers.
	 * Horizontal strips are no table rows and are skipped. Cells with no tag throw inside the try
	 * and are skipped. When nothing matches, a new View attached to no layout is returned instead
	 * of null.
	 */
	private View getGridViewItemFromTableLayout(int position) {
		for (int row = 0; row < this.tableLayout.getChildCount(); row++) {
			if (!(this.tableLayout.getChildAt(row) instanceof TableRow))
				continue;
			TableRow tableRow = (TableRow) this.tableLayout.getChildAt(row);
			for (int col = 0; col < tableRow.getChildCount(); col++) {
				View possibleView = tableRow.getChildAt(col);
				try {
					// getTag returns a boxed Integer and position is autoboxed, so equals compares
					// the index by value.
					if (possibleView.getTag().equals(position))
						return possibleView;
				}
				catch (Exception e) {}
			}
		}
		return new View(LVATabUtilities.context);
	}

	public String getTabId() { return tabId; }
	public void setTabId(String tabId) { this.tabId = tabId; }

	public String getTemplateId() { return templateId; }
	public void setTemplateId(String templateId) { this.templateId = templateId; }

	public int getTabPosition() { return tabPosition; }
	/**
	 * Setting any value other than -1 before onCreateView stops it from deriving the position from
	 * the tab.
	 */
	public void setTabPosition(int position) { this.tabPosition = position; }

}
