/*
 * Builds each cell of a grid of videos from the grid_item layout, with the logo size taken from
 * cell-size entries in the view properties map. That size is scaled by screen density and chosen
 * by the device size category that LVATabUtilities reports. The thumbnail loads through Glide, and
 * the label shows unless ShowCellLabels holds some value other than True. A lock icon is laid over
 * the cell of any video that is neither free nor purchased. The width and height keys for the
 * matching device class are parsed directly, so the map must hold them.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

public class LVAGridViewArrayAdapter extends BaseAdapter{
	private final Context context;
	private final LVAVideo[] videos;
	private final int screenHeight;
	private final int screenWidth;
	/**
	 * Keys read here are ImageViewScaleFactor, CellWidthiPhone, CellHeightiPhone, CellWidthiPad,
	 * CellHeightiPad and ShowCellLabels, all as strings.
	 */
	private Map<String, String> viewProperties;

	public LVAGridViewArrayAdapter(Context context, LVAVideo[] videos, int width, int height, Map<String, String> viewProperties) {		
		this.context = context;
		this.videos = videos;
		this.screenHeight = height;
		this.screenWidth = width;
		this.viewProperties = viewProperties;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		int labelTextSize = 0;
		int logoWidth = 0;
		int logoHeight = 0;
		double imageViewScaleFactor = 1.0;

		// If phone-sized device
		if (LVATabUtilities.getDeviceSizeCategory() == "small"
				|| LVATabUtilities.getDeviceSizeCategory() == "normal"
				|| LVATabUtilities.getDeviceSizeCategory() == "undefined" ) {
			// Phone branch. A missing ImageViewScaleFactor makes parseDouble throw
			// NullPointerException, which is caught so the factor stays 1.0, and the factor scales
			// only the height.
			labelTextSize = 14;
			try {
				imageViewScaleFactor = Double.parseDouble(viewProperties.get("ImageViewScaleFactor"));
			} catch (NullPointerException e) {
				// Apply 1.0 size factor
			}
			// Converts dp to px with rounding: a CellWidthiPhone of 100 at density 2.0 gives
			// 100*2.0+0.5 = 200.5, truncated to 200 px.
			logoWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPhone")) * parent.getResources().getDisplayMetrics().density + 0.5f);
			logoHeight = (int) (Integer.parseInt(viewProperties.get("CellHeightiPhone")) * parent.getResources().getDisplayMetrics().density * imageViewScaleFactor + 0.5);

		} // Else the device is a tablet
		else {
			// The tablet branch ignores ImageViewScaleFactor.
			labelTextSize = 16;
			logoWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
			logoHeight = (int) (Integer.parseInt(viewProperties.get("CellHeightiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
		}

		// A fresh view is inflated on every call, and convertView is not reused, so each cell is
		// built from scratch.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView = inflater.inflate(R.layout.grid_item, parent, false);

		// --------------------------- Logo text
		TextView cellText = (TextView) gridView.findViewById(R.id.label);
		// Labels show when ShowCellLabels is absent or exactly "True"; any other value blanks the
		// text.
		if (viewProperties.get("ShowCellLabels") == null
				|| viewProperties.get("ShowCellLabels").equals("True")) {
			cellText.setText(videos[position].getDisplayName());

			cellText.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);

			cellText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * parent.getResources().getDisplayMetrics().density + 0.5f)));
			cellText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			cellText.setTextColor(Color.parseColor("#FFFFFF"));
		}
		else{
			cellText.setText("");
		}

		// --------------------------- Set the logo image
		ImageView imageView = (ImageView) gridView.findViewById(R.id.logo);

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Sizes the logo to the computed pixel box before Glide loads into it, so fitCenter scales
		// the thumbnail to fit that box.
		imageView.getLayoutParams().width = logoWidth;
		imageView.getLayoutParams().height = logoHeight;

		Glide
				.with(LVATabUtilities.context)
				.load(videos[position].getThumbnail(parent.getContext()))
				.fitCenter()
				.into(imageView);

		imageView.setPadding(1, 1, 1, 1);
		imageView.setBackgroundColor(Color.TRANSPARENT);

		// --------------------------- Update height of progressViewLayout
		RelativeLayout progressViewLayout = (RelativeLayout) gridView
				.findViewById(R.id.progressViewLayout);
		// The progress overlay is 2% taller than the logo, so a 300 px logo gives 306 px.
		progressViewLayout.getLayoutParams().height = (int) (imageView
				.getLayoutParams().height * 1.02);

		// --------------------------- Downloading Label
		TextView downloadingLabel = (TextView) gridView
				.findViewById(R.id.downloadingLabel);
		downloadingLabel.setPadding(0, 15, 0, 0);
		downloadingLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		downloadingLabel.setTextColor(Color.parseColor("#EEEEEE"));
		
		// --------------------------- Lock
		Boolean isFree = videos[position].getProductId().equals("free");
		Boolean purchased = videos[position].getPurchased();

		if (!isFree && !purchased) {
			Log.d("BRIDENO", "Adding lock!");
			// Determine size and create lock layout
			RelativeLayout itemRelativeLayout = (RelativeLayout) gridView
					.findViewById(R.id.gridItemRL);
			RelativeLayout lockLayout = new RelativeLayout(context);
			// The lock side is 15% of the logo width, clamped to 25..50 px: 200 gives 30, 400
			// gives 60 capped to 50, and 100 gives 15 raised to 25.
			int lockSize = Math.max(Math.min((int)(logoWidth * 0.15), 50), 25);
			lockLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT));	
			lockLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			// Padding of half the lock size keeps the icon inset from the bottom-right corner set
			// by the gravity above.
			int padding = (int) (lockSize * 0.5);
			lockLayout.setPadding(padding, padding, padding, padding);
			ImageView lockImage = new ImageView(context);
			lockImage.setLayoutParams(new RelativeLayout.LayoutParams(
					lockSize, lockSize));
			// The lock drawable is looked up by the name lock_white in this package at runtime.
			lockImage.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("lock_white", "drawable", context.getPackageName())));
			
			lockLayout.addView(lockImage);
			itemRelativeLayout.addView(lockLayout);
			
		}

		return gridView;
	}

	@Override
	public int getCount() {
		return videos.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
