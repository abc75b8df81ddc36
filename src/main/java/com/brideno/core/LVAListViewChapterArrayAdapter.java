/*
 * Builds the rows of a chapter list, each with an optional section header, an optional thumbnail,
 * a title and an optional description. All of these are sized from a row width that is the screen
 * width capped at 800dp. Orientation picks the proportions of the thumbnail, title and
 * description. The background colour comes from the CellColourHEX entry of the view properties,
 * and the first and last rows get extra outer margins. The superclass gets a String array of nulls
 * with one slot per video, so the row count follows the video array while content comes from the
 * videos.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

public class LVAListViewChapterArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final LVAVideo[] videos;
	private String lastSectionHeader;
	private final int screenHeight;
	private final int screenWidth;
	private final Map<String, String> viewProperties;

	public LVAListViewChapterArrayAdapter(Context context, LVAVideo[] videos, int width, int height, Map<String, String> viewProperties) {
		super(context, R.layout.list_titles_item,new String[videos.length]);
		this.context = context;
		this.videos = videos;
		this.screenHeight = height;
		this.screenWidth = width;
		this.lastSectionHeader = "";
		this.viewProperties = viewProperties;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// At density 2.0 the cap is 1600 px, so a 1080 px screen keeps 1080 and a 2560 px tablet
		// uses 1600.
		int titleFontSize = 0;
		// Row width is capped at 800dp
		int row_width_int = Math.min(screenWidth,(int) ((800)* getContext().getResources().getDisplayMetrics().density + 0.5f));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView  = inflater.inflate(R.layout.list_titles_item, parent, false);

		// --------------------------- Section header
		Log.d("BRIDENO", "Screen width - " + screenWidth);
		Log.d("BRIDENO", "Screen width converted - " + (int) ((getContext().getResources().getDisplayMetrics().density * 800) + 0.5f));
		Log.d("BRIDENO", "Row width - " + row_width_int);
		TextView sectionHeaderLabel = (TextView) itemView.findViewById(R.id.sectionHeader);
		// Only rows flagged to display a header show it; others set the header to GONE so it takes
		// no space.
		if (videos[position].getDisplaySectionHeader())
		{
			this.lastSectionHeader = videos[position].getSectionHeader();

			sectionHeaderLabel.setText(videos[position].getSectionHeader());
			sectionHeaderLabel.setTextColor(Color.parseColor("#FFFFFF"));
			sectionHeaderLabel.setBackgroundColor(Color.parseColor("#777777"));
			// setTextSize without a unit uses sp. The size is 2.2% of the row width converted to
			// dp, with a floor of 14: 1080 px at density 2.0 gives 11.88, raised to 14.
			sectionHeaderLabel.setTextSize((int) Math.max((row_width_int * 0.022) / (getContext().getResources().getDisplayMetrics().density), 14));

			sectionHeaderLabel.setTypeface(Typeface.DEFAULT_BOLD);

			sectionHeaderLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		else{
			sectionHeaderLabel.setVisibility(View.GONE);
		}

		// --------------------------- Thumbnails
		ImageView logoImage = (ImageView) itemView.findViewById(R.id.logo);

		// A thumbnail name shorter than five characters hides the image, and no load is started.
		if (videos[position].getThumbnailName().length() < 5)
		{
			logoImage.setVisibility(View.GONE);
		}
		else{			
			// If landscape
			if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// In landscape the width is 22% of the row and the height 65% of that, so a 1600
				// px row gives 352 by 228 px.
				logoImage.getLayoutParams().width = (int) (row_width_int * 0.22);
				logoImage.getLayoutParams().height = (int) ((row_width_int * 0.22) * 0.65);
			}
			else{
				logoImage.getLayoutParams().width = (int) (row_width_int * 0.35);
				logoImage.getLayoutParams().height = (int)((row_width_int * 0.35) * 0.65);
			}

			//Glide
			Glide
			.with(LVATabUtilities.context)
			.load(videos[position].getThumbnail(parent.getContext()))
			.fitCenter()
			.into(logoImage);
		}

		// --------------------------- Title
		TextView titleLabel = (TextView) itemView.findViewById(R.id.label);
		titleLabel.setText(videos[position].getDisplayName());

		// The title width is 60% of the row in landscape and 55% in portrait. The font is a
		// fraction of the row width in dp with a floor of 12: portrait at 1080 px and density 2.0
		// gives 32.4/2 = 16.2, cast to 16.
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.d("BRIDENO", "Setting title width - " + (int)((0.60 * row_width_int)));
			titleLabel.setWidth((int)((0.60 * row_width_int)));
			titleFontSize = (int) Math.max((row_width_int * 0.025) / (getContext().getResources().getDisplayMetrics().density), 12);
		}
		else{
			Log.d("BRIDENO", "Setting title width - " + (int)((0.54 * row_width_int)));
			titleLabel.setWidth((int)((0.55 * row_width_int)));
			titleFontSize = (int) Math.max((row_width_int * 0.03) / (getContext().getResources().getDisplayMetrics().density), 12);
		}

		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
		
		// The padding unit is round(0.5% of screen height). For 1920 px that gives 10, so left and
		// right are 20, top is 30 and bottom is 10.
		titleLabel.setPadding((2 * (int) Math.round(0.005 * screenHeight)), (3 * (int) Math.round(0.005 * screenHeight)), (2 * (int) Math.round(0.005 * screenHeight)), ((int) Math.round(0.005 * screenHeight)));
		titleLabel.setTextColor(Color.parseColor("#777777"));

		// --------------------------- Description
		TextView desLabel = (TextView) itemView.findViewById(R.id.description);
		// A subtitle of exactly "blank" hides the description, and getSubtitle must return a
		// non-null value here.
		if (!videos[position].getSubtitle().equals("blank")) {
			desLabel.setText(videos[position].getSubtitle());
			if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				Log.d("BRIDENO", "Setting description width - " + (int)((0.60 * row_width_int)));
				desLabel.setWidth((int)((0.60 * row_width_int)));
				// titleFontSize is reused for the description size, with a floor of 10 instead of
				// 12.
				titleFontSize = (int) Math.max((row_width_int * 0.022) / (getContext().getResources().getDisplayMetrics().density), 10);
			}
			else{
				Log.d("BRIDENO", "Setting description width - " + (int)((0.54 * row_width_int)));
				desLabel.setWidth((int)((0.55 * row_width_int)));
				titleFontSize = (int) Math.max((row_width_int * 0.026) / (getContext().getResources().getDisplayMetrics().density), 10);
			}

			desLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
						
			desLabel.setPadding((2 * (int) Math.round(0.005 * screenHeight)), 0, (2 * (int) Math.round(0.005 * screenHeight)), 0);
			desLabel.setTextColor(Color.parseColor("#777777"));
		}
		else{
			desLabel.setVisibility(View.GONE);
		}

		// --------------------------- Item background
		GradientDrawable bgShape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor(viewProperties.get("CellColourHEX")), Color.parseColor(viewProperties.get("CellColourHEX"))});
		//Creating square cells
		bgShape.setCornerRadius((int)Math.round((0) * screenWidth));
		LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
		itemLayout.setBackgroundDrawable(bgShape);

		Log.d("BRIDENO", "position - " + position);
		Log.d("BRIDENO", "videos.length - " + videos.length);

		// Add top padding
		if(position == 0){			
			Log.d("BRIDENO", "Adding top padding");
			// Only the first row gets the top margin; a single video's row also gets the bottom
			// margin below.
			LinearLayout.LayoutParams topPaddingLayout = (LinearLayout.LayoutParams) ((RelativeLayout) itemView.findViewById(R.id.topPaddingLayout)).getLayoutParams();
			// The top margin is 2% of the screen height, 38 px for 1920.
			topPaddingLayout.setMargins(0, (int)(screenHeight * 0.02), 0, 0);
		}
		// Add bottom padding
		if(position == videos.length - 1){
			Log.d("BRIDENO", "Adding bottom padding");
			LinearLayout.LayoutParams bottomPaddingLayout = (LinearLayout.LayoutParams) ((RelativeLayout) itemView.findViewById(R.id.bottomPaddingLayout)).getLayoutParams();
			// The last row's bottom margin is 10% of the screen height, 192 px for 1920, leaving
			// space below the final item.
			bottomPaddingLayout.setMargins(0, 0, 0, (int)(screenHeight * 0.1));
		}
		return itemView;
	}
}
