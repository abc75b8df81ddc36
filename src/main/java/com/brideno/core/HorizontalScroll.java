/*
 * Fragment that shows one tab's contents as stacked sections, each a titled horizontal strip of
 * cards for the videos and collections held by a child tab. onCreateView looks the tab up by tabId
 * in the shared LVATabUtilities registry. If its videos or YouTube details are not ready, it
 * returns a centred spinner and starts a thread that polls once a second, then asks
 * LVATabUtilities to detach and reattach the fragment at tabPosition so onCreateView runs again.
 * Once the data is ready, setUpHorizontalScrollLayout builds one strip per tab item, and each card
 * builder binds labels, loads a thumbnail through Glide and wires a click handler. setTabId must
 * be called before the view is created.
 */
package com.brideno.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.util.ArrayList;
import com.brideno.helper.Config;

public class HorizontalScroll extends LVAFragment {

	/**
	 * Key into LVATabUtilities.vidAppTabs; onCreateView dereferences the looked-up tab, so an
	 * unset or unknown id throws there.
	 */
	public String tabId;
	private Tab tab;
	private ArrayList<TabItem> tabItems;
	private int roundButtonWidth;
	private int labelFontSize;
	/**
	 * Zero-based index derived from the tab's one-based position string; it is handed to
	 * detachAndAttachFragment and to the screens opened from cards.
	 */
	private int tabPosition;
	private TableLayout tableLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("BRIDENO", "HorizontalScroll onCreateView");
		// The whole view is rebuilt from the shared registry on every call, so a reattach picks up
		// data loaded in the meantime.
		tab = LVATabUtilities.vidAppTabs.get(tabId);
		tabItems = tab.getItemList();
		// The position is stored as text, so "3" becomes index 2; a non-numeric value throws
		// NumberFormatException here.
		tabPosition = Integer.parseInt(tab.getPosition()) -1;
		labelFontSize = 18;
		// Twice the label size in dp converted to pixels, e.g. 18 gives 36 dp, which is 72 px at
		// density 2.
		roundButtonWidth = (int) (((2 * labelFontSize) * LVATabUtilities.getScreenDensity()));
		// Three outcomes: everything loaded builds the strips; videos loaded without YouTube
		// details polls for those; videos missing polls for the videos first.
		if (tab.allVideosAreLoaded()) {
			if (tab.allYouTubeInformationIsLoaded()) {
				return setUpGridView(inflater, container);
			} else {
				//YouTube information is not loaded yet
				new Thread() {
					// The loop has no limit and exceptions are only logged, so it keeps polling
					// until the data arrives; for the "VidApp" source each pass also retries
					// loading durations and titles.
					public void run() {
						while (!tab.allYouTubeInformationIsLoaded()) {
							try {
								Log.e("BRIDENO", "Still looping...");
								sleep(1000);
								if (tab.getDataSource().equals("VidApp")) { IntegrationYouTube.loadDurationsAndTitles();}
							} catch (Exception e) {
								Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
							}
						}
						// Reattaching makes the framework call onCreateView again, which now takes
						// the fully loaded branch.
						LVATabUtilities.detachAndAttachFragment(tabPosition);
					}
				}.start();

				// The placeholder is returned at once while the thread keeps running in the
				// background.
				return returnEmptyFrameWithLoadingIcon(inflater, container);
			}
		} else {
			//Videos are not loaded
			new Thread() {
				public void run() {
					// Only the videos are awaited here; missing YouTube details are checked on the
					// next onCreateView, which may start the other polling thread.
					while (!tab.allVideosAreLoaded()) {
						try {
							sleep(1000);
						} catch (Exception e) {
							Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
						}
					}
					LVATabUtilities.detachAndAttachFragment(tabPosition);
				}
			}.start();

			return returnEmptyFrameWithLoadingIcon(inflater, container);
		}
	}

	/*
	*  CREATE VIDEO GRID VIEW
	*/

	private ViewGroup setUpGridView(LayoutInflater inflater, ViewGroup container) {
		// Inflated without attaching to container because the fragment manager adds the returned
		// view itself.
		ViewGroup horizontalScrollViewLayout = (ViewGroup)inflater.inflate(R.layout.fragment_grid_view, container, false);

		LinearLayout linearLayout = (LinearLayout)horizontalScrollViewLayout.findViewById(R.id.mainLinearLayout);

		setUpHorizontalScrollLayout(linearLayout);

		return horizontalScrollViewLayout;
	}

	private void setUpHorizontalScrollLayout(LinearLayout linearLayout)
	{
		// The table is looked up inside the inflated layout and forced visible before any rows are
		// added.
		TableLayout tableLayout = (TableLayout)linearLayout.findViewById(R.id.tableLayout);
		tableLayout.setVisibility(View.VISIBLE);

		//Set margins for table
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tableLayout.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);

		//Set color background
		if (LVATabUtilities.appProperties.get("ColorScheme").equals("Dark")) {
			tableLayout.setBackgroundColor(Color.BLACK);
		} else {
			tableLayout.setBackgroundColor(Color.LTGRAY);
		}

		//Set padding for table
		int offset = (int)(2 * LVATabUtilities.getScreenDensity()) * 5;
		tableLayout.setPadding(0, offset, 0, offset + LVATabUtilities.getTabBarHeight());

		// Each item of this tab is one section; its child id names another tab whose own items
		// become the cards of that strip.
		for (int i = 0; i < tabItems.size(); i++) {
			// Holds exactly one row per section; addRowToHorizontalLayout uses only its size.
			ArrayList<ArrayList<View >> rows = new ArrayList<>();
			ArrayList<View> row = new ArrayList<>();

			// 25 dp above each title and 8 dp left of each title and card, converted to pixels.
			int verticalMargin = (int) (25 * LVATabUtilities.getScreenDensity());
			int horizontalMargin = (int) (8 * LVATabUtilities.getScreenDensity());

			HorizontalScrollView horizontalScrollView = new HorizontalScrollView(LVATabUtilities.context);
			horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout scrollLinearLayout = new LinearLayout(LVATabUtilities.context);
			scrollLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			scrollLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			scrollLinearLayout.setBackgroundColor(Color.TRANSPARENT);

			 // Looked up afresh for every section; an unknown child id makes get return null and
			 // this line throw.
			 ArrayList<TabItem> childTabItems = LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getItemList();

			// Parallel arrays indexed like childTabItems: at most one of videos[j] and tabs[j] is
			// set by type, and an item of any other type leaves both null.
			Video[] videos = new Video[childTabItems.size()];
			Tab[] tabs = new Tab[childTabItems.size()];
			for (int j = 0; j < childTabItems.size(); j++) {
				if(childTabItems.get(j).getType().equals("video")) {
					videos[j] = LVATabUtilities.vidAppVideos.get(childTabItems.get(j).getChildId());
				} if(childTabItems.get(j).getType().equals("collection")) {
					tabs[j] = LVATabUtilities.vidAppTabs.get(childTabItems.get(j).getChildId());
				}
			}

			//TITLE SETS
			LinearLayout titleLayout = new LinearLayout(LVATabUtilities.context);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			TextView textTitle = new TextView(LVATabUtilities.context);
			TextView textTitleInfo = new TextView(LVATabUtilities.context);

			//Adjust layout parameters
			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams titleInfoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

			textTitle.setLayoutParams(titleLayoutParams);
			textTitleInfo.setLayoutParams(titleInfoLayoutParams);

			((LinearLayout.LayoutParams) (textTitle.getLayoutParams())).setMargins(horizontalMargin, verticalMargin,  0, 0); //left, top, right, bottom
			((LinearLayout.LayoutParams) (textTitleInfo.getLayoutParams())).setMargins(horizontalMargin, verticalMargin,  0, 0); //left, top, right, bottom

			// Only the main title gets text; textTitleInfo is added beside it but gets no text in
			// this method.
			textTitle.setText(LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getName());

			textTitle.setTextColor(Color.WHITE);
			// ARGB colour: white with alpha 0x55, so roughly one-third opaque.
			textTitleInfo.setTextColor(Color.parseColor("#55FFFFFF"));

			//Apply Lato Regular typeface
			textTitle.setTypeface(LVATabUtilities.latoRegular);
			textTitleInfo.setTypeface(LVATabUtilities.latoRegular);

			// The header appears only when the item's count string parses above zero; the strip
			// below is added either way, and a non-numeric count throws.
			if (Integer.parseInt(tabItems.get(i).getVhxItemsCount()) > 0) {
				titleLayout.addView(textTitle);
				titleLayout.addView(textTitleInfo);
				tableLayout.addView(titleLayout);
			}

			// A NullPointerException anywhere in this loop, for example at an index where neither
			// array has an entry, switches to the catch branch, which builds the strip again
			// treating every index as a collection; views added before the exception stay in row
			// and scrollLinearLayout.
			try {
				for (int j = 0; j < videos.length; j++) {
					Log.e("BRIDENO", "Adding video " + j);
					// A section may mix videos and collections; an entry that is no video is a collection.
					View view = videos[j] != null ? getHorizontalScrollViewItem(j, videos, scrollLinearLayout) : getHorizontalScrollViewItem(j, tabs, scrollLinearLayout);
					((LinearLayout.LayoutParams) (view.getLayoutParams())).leftMargin = horizontalMargin;
					row.add(view);
					scrollLinearLayout.addView(view);
				}
				rows.add(row);

				// The spacer row is added before the strip, so it sits above it in the table.
				addRowToHorizontalLayout(tableLayout, rows);

				// The strip goes into the scroll view, and the scroll view into the table, only
				// after all of its cards exist.
				horizontalScrollView.addView(scrollLinearLayout);
				tableLayout.addView(horizontalScrollView);
			} catch (NullPointerException ex) {
				for (int j = 0; j < tabs.length; j++) {
					Log.e("BRIDENO", "Adding video " + j);
					View view = getHorizontalScrollViewItem(j, tabs, scrollLinearLayout);
					((LinearLayout.LayoutParams) (view.getLayoutParams())).leftMargin = horizontalMargin;
					row.add(view);
					scrollLinearLayout.addView(view);
				}
				rows.add(row);

				addRowToHorizontalLayout(tableLayout, rows);

				horizontalScrollView.addView(scrollLinearLayout);
				tableLayout.addView(horizontalScrollView);
			}
		}
	}

	/**
	 * Builds one 200 dp video card: title, running time at half the label size, thumbnail with
	 * spinner, and a click that opens the detail screen; inflating against viewGroup without
	 * attaching gives the card parent-typed layout params.
	 */
	private View getHorizontalScrollViewItem(int position, Video[] videos, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View horizontalScrollViewItem = inflater.inflate(R.layout.horizontal_item, viewGroup, false);

		RelativeLayout mainRelativeLayout = (RelativeLayout)horizontalScrollViewItem.findViewById(R.id.mainRelativeLayout);
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout)mainRelativeLayout.findViewById(R.id.thumbnailRL);
		TextView nameTextView = (TextView)horizontalScrollViewItem.findViewById(R.id.labelTextView);
		TextView runningTime = (TextView)horizontalScrollViewItem.findViewById(R.id.labelRunningTime);

		// 200 dp in pixels, e.g. 600 px at density 3.
		mainRelativeLayout.getLayoutParams().width = (int)(200 * LVATabUtilities.getScreenDensity());

		nameTextView.setText(videos[position].getTitle());

		nameTextView.setTextColor(Color.WHITE);
		nameTextView.setTypeface(LVATabUtilities.latoRegular);

		runningTime.setTextColor(Color.WHITE);
		// Half of 18 truncates to 9 dp.
		int decreasedFontSize = (int)(0.5 * labelFontSize);
		runningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, decreasedFontSize);
		runningTime.setTypeface(LVATabUtilities.latoRegular);
		runningTime.setText(videos[position].getRunningTime());

		ImageView thumbnailImageView = (ImageView)horizontalScrollViewItem.findViewById(R.id.thumbnailImage);
		ImageView lockSymbol = (ImageView)horizontalScrollViewItem.findViewById(R.id.lockSymbolImage);
		final ProgressBar loadingIcon = (ProgressBar) horizontalScrollViewItem.findViewById(R.id.loadingIcon);

		String path;
		// A source containing "http" is used as a full address and hides the lock icon; any other
		// value is treated as a file name under the app's image path and passed through
		// Config.url, with the lock left as the layout sets it.
		if (videos[position].getThumbnailSource().contains("http")) {
			path = videos[position].getThumbnailSource();

			lockSymbol.setVisibility(View.GONE);
		} else {
			path = Config.url("http://images.example/"+tab.getAppId()+"/images/" + videos[position].getThumbnailSource());
		}

		// Glide loads asynchronously; the listener hides the card's spinner on success, and
		// returning false lets Glide still set the image, while on failure the spinner stays
		// visible.
		Glide
				.with(LVATabUtilities.context)
				.load(path)
				.fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						loadingIcon.setVisibility(View.GONE);
						return false;
					}
				})
				.into(thumbnailImageView);

		// Video cards open the detail screen, not playback directly.
		addShowDetailButton(mainRelativeLayout, position, videos);

		return horizontalScrollViewItem;
	}

	/**
	 * Collection card using the same layout: the second label shows the collection's item count
	 * followed by a text resource, e.g. 12 items gives "12" plus that label, and a click opens the
	 * collection as its own tab view.
	 */
	@SuppressLint("SetTextI18n")
	private View getHorizontalScrollViewItem(int position, Tab[] tabs, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View horizontalScrollViewItem = inflater.inflate(R.layout.horizontal_item, viewGroup, false);

		RelativeLayout mainRelativeLayout = (RelativeLayout)horizontalScrollViewItem.findViewById(R.id.mainRelativeLayout);
		RelativeLayout thumbnailRelativeLayout = (RelativeLayout)mainRelativeLayout.findViewById(R.id.thumbnailRL);
		TextView nameTextView = (TextView)horizontalScrollViewItem.findViewById(R.id.labelTextView);
		TextView runningTime = (TextView)horizontalScrollViewItem.findViewById(R.id.labelRunningTime);

		mainRelativeLayout.getLayoutParams().width = (int)(200 * LVATabUtilities.getScreenDensity());

		nameTextView.setText(tabs[position].getName());
		nameTextView.setTextColor(Color.WHITE);
		nameTextView.setTypeface(LVATabUtilities.latoRegular);

		runningTime.setTextColor(Color.WHITE);
		int decreasedFontSize = (int)(0.5 * labelFontSize);
		runningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, decreasedFontSize);
		runningTime.setTypeface(LVATabUtilities.latoRegular);
		runningTime.setText(tabs[position].getTabItems().size() + TextResourceProvider.getLabelCollectionVideos(true));

		ImageView thumbnailImageView = (ImageView)horizontalScrollViewItem.findViewById(R.id.thumbnailImage);
		ImageView lockSymbol = (ImageView)horizontalScrollViewItem.findViewById(R.id.lockSymbolImage);
		final ProgressBar loadingIcon = (ProgressBar) horizontalScrollViewItem.findViewById(R.id.loadingIcon);

		String path;
		if (tabs[position].getThumbnailSource().contains("http")) {
			path = tabs[position].getThumbnailSource();

			lockSymbol.setVisibility(View.GONE);
		} else {
			// Same address rule as for videos: a plain file name is joined with this fragment's
			// app id, not the collection's.
			path = Config.url("http://images.example/" + tab.getAppId() + "/images/" +tabs[position].getThumbnailSource());
		}

		Glide
				.with(LVATabUtilities.context)
				.load(path)
				.fitCenter()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						loadingIcon.setVisibility(View.GONE);
						return false;
					}
				})
				.into(thumbnailImageView);

		addGoToAnotherViewButton(mainRelativeLayout, position, tabs);

		return horizontalScrollViewItem;
	}

	/**
	 * Adds one TableRow of empty placeholder views as a spacer above a strip: it holds
	 * max(rows.size(), column count) cells, each zero width with weight equal to the column count,
	 * so they share the width evenly.
	 */
	private void addRowToHorizontalLayout(TableLayout tableLayout, ArrayList<ArrayList<View>> rows) {
		int horizontalMargin = (int)(8 * LVATabUtilities.getScreenDensity());

		// calculateNumberOfColumns is re-evaluated on every call, reading the screen size each
		// time.
		TableRow.LayoutParams paramsNoMargins = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		//Adjust layout parameters
		paramsNoMargins.setMargins(0, 0, 0, 0); //left, top, right, bottom
		TableRow.LayoutParams paramsRightMarginOnly = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		//Adjust layout parameters
		paramsRightMarginOnly.setMargins(0, 0, horizontalMargin, 0); //left, top, right, bottom
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, calculateNumberOfColumns());
		//Adjust layout parameters
		params.setMargins(horizontalMargin, 0, horizontalMargin, 0); //left, top, right, bottom

		//Add a new empty row
		TableRow emptyRow = new TableRow(LVATabUtilities.context);

		// With one row and one column the first loop adds one cell and the second adds none; with
		// one row and 3 columns the first loop adds one cell and the second adds two, all using
		// right-margin parameters.
		if(calculateNumberOfColumns() == 1) {
			for (int i = 0; i < rows.size(); i++) {
				emptyRow.addView(new View(LVATabUtilities.context),  paramsRightMarginOnly);
			}
			for (int i = rows.size(); i < calculateNumberOfColumns(); i++) {
				emptyRow.addView(new View(LVATabUtilities.context), paramsNoMargins);
			}
		} else {
			for (int i = 0; i < rows.size(); i++) {
				if (i == 0) {
					emptyRow.addView(new View(LVATabUtilities.context),  paramsRightMarginOnly);
				} else {
					emptyRow.addView(new View(LVATabUtilities.context),  paramsRightMarginOnly);
				}
			}
			for (int i = rows.size(); i < calculateNumberOfColumns(); i++) {
				emptyRow.addView(new View(LVATabUtilities.context),  paramsRightMarginOnly);
			}
		}

		//Add empty row to layout
		TableLayout.LayoutParams paramsRow = new TableLayout.LayoutParams();
		tableLayout.addView(emptyRow, paramsRow);
	}

	/**
	 * Placeholder shown while data loads: the same layout as the grid, a light grey background and
	 * a centred spinner, padded at the bottom by the tab bar height so it centres in the visible
	 * area.
	 */
	private View returnEmptyFrameWithLoadingIcon(LayoutInflater inflater, ViewGroup container)
	{
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_grid_view, container, false);

		rootView.setBackgroundColor(Color.parseColor("#F2F2F2"));

		ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));

		//Set padding
		progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

		RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.fullScreenRL);
		relativeLayout.addView(progressBar);
		return rootView;
	}

	/**
	 * Counts how many 300 dp thumbnails fit across the screen, using the shorter side in portrait
	 * and the longer in landscape; integer division truncates, e.g. 1080x1920 at density 3 gives
	 * 900 px thumbnails, so 1 column in portrait and 2 in landscape, and a side under 300 dp gives
	 * 0.
	 */
	private int calculateNumberOfColumns() {
		int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
		int screenW = screenSize[0];
		int screenH = screenSize[1];

		int thumbnailImageWidth = (int) (300 * LVATabUtilities.getScreenDensity());

		int numberOfColumns;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			numberOfColumns = Math.min(screenW, screenH) / thumbnailImageWidth;
		} else {
			numberOfColumns = Math.max(screenW, screenH) / thumbnailImageWidth;
		}

		return numberOfColumns; }

	/**
	 * The whole card is the click target; position and array are captured, so the click resolves
	 * the video when tapped.
	 */
	private void addShowDetailButton(RelativeLayout mainRL, final int position, final Video[] videos)
	{
		final HorizontalScroll thisFragment = this;
		mainRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("BRIDENO", "Open Thumbnail Tab!");
				Utilities.showDetailsScreen(videos[position], tab, thisFragment, tabPosition);
			}
		});
	}

	/**
	 * For the "VidApp" source a click goes through the connectivity-checked YouTube player; any
	 * other source is played through Utilities.playVideo with "0".
	 */
	private void addPlayVideoButton(RelativeLayout mainRL, final int position, final Video[] videos)
	{
		if (tab.getDataSource().equals("VidApp")) {
			mainRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playYouTubeVideoButton(videos[position]);
				}
			});
		} else {
			mainRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.playVideo(videos[position], "0");
				}
			});
		}
	}

	/**
	 * Opens the collection as a VideoTab that keeps this fragment's tabPosition, pushed through
	 * TabLayoutNavigator with an empty tag.
	 */
	private void addGoToAnotherViewButton(RelativeLayout mainRL, final int position, final Tab[] tabs) {
		mainRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("BRIDENO", "Go to a subTab!");
				VideoTab videoTab = new VideoTab();
				videoTab.setTabId(tabs[position].getTabId());
				videoTab.setTabPosition(tabPosition);
				TabLayoutNavigator.add(videoTab, "");
			}
		});
	}

	/**
	 * Scans the first three children of each table row for a view whose Integer tag equals
	 * videoPosition; null children or non-Integer tags are swallowed by the catch, and when
	 * nothing matches a new detached View is returned instead of null.
	 */
	private View getGridViewItemFromTableLayout(int videoPosition)
	{
		for (int i = 0; i < tableLayout.getChildCount(); i++)
		{
			// Gets the TableRow at the ith index of the TableLayout
			TableRow row = (TableRow) tableLayout.getChildAt(i);

			for (int j = 0; j < 3; j++)
			{
				View view = row.getChildAt(j);
				try
				{
					if (((Integer)view.getTag()) == videoPosition) {
						return view;
					}
				}
				catch (Exception ex)
				{
				}
			}
		}

		return new View(LVATabUtilities.context);
	}

	/**
	 * Online, pushes a YouTubeFragment for the video's id under the "YouTubeFragment" tag;
	 * offline, shows a dialog whose OK button only dismisses it.
	 */
	private void playYouTubeVideoButton(final Video video)
	{
		if(LVATabUtilities.isConnected()) {
			YouTubeFragment youTubeFragment = new YouTubeFragment();

			youTubeFragment.setVideoId(video.getVideoId());
			TabLayoutNavigator.add(youTubeFragment, "YouTubeFragment");
		} else {
			new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle("Please check your internet connection.")
					.setMessage("An internet connection is required to play videos.")
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { }
					})
					.show();
		}
	}

	public String getTabId() { return tabId; }

	/**
	 * Must be called before the fragment's view is created, since onCreateView reads tabId
	 * immediately.
	 */
	public void setTabId(String tabId) { this.tabId = tabId; }
}
