/*
 * Builds cells for a sub-chapter grid from the same grid_item layout, sizing everything from the
 * screen height passed to the constructor rather than from view properties. The device size
 * category picks a label size and a scale factor. That factor sets both the logo height and the
 * size at which the thumbnail bitmap is decoded. Fixed fractions of the screen height size the
 * progress area and the downloading label.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LVAGridViewSubChapterTabArrayAdapter extends BaseAdapter{
	private final Context context;
	private final LVAVideo[] videos;
	private final int screenHeight;
	private final int screenWidth;

	public LVAGridViewSubChapterTabArrayAdapter(Context context, LVAVideo[] videos, int width, int height) {		
		this.context = context;
		this.videos = videos;
		this.screenHeight = height;
		this.screenWidth = width;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		int labelTextSize = 0;
		double scaleFactor = 0.0;

		// If phone-sized device
		if(LVATabUtilities.getDeviceSizeCategory() == "small" ||
				LVATabUtilities.getDeviceSizeCategory() == "normal" ||
				LVATabUtilities.getDeviceSizeCategory() == "undefined" )
		{
			labelTextSize = 16;
			// Phone logos take 44% of the screen height and tablet logos 35%.
			scaleFactor = 0.44;
		}
		// Else the device is a tablet
		else
		{
			labelTextSize = 18;
			scaleFactor = 0.35;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView  = inflater.inflate(R.layout.grid_item, parent, false);

		// --------------------------- Logo text
		TextView cellText = (TextView) gridView.findViewById(R.id.label);
		cellText.setText(videos[position].getDisplayName());
		cellText.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
		cellText.setPadding(0, 0, 0, 60);
		cellText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		cellText.setTextColor(Color.parseColor("#FFFFFF"));

		// --------------------------- Set the logo image
		ImageView imageView = (ImageView) gridView.findViewById(R.id.logo);
		// With a screen height of 1000 px on a phone: round(1000*0.44) = 440 px.
		imageView.getLayoutParams().height = (int)Math.round(screenHeight * scaleFactor);
		Resources res = parent.getResources();
		// The bitmap is decoded on the calling thread, with both requested dimensions set to 1.5
		// times the scaled height, which is 660 px in the example above.
		imageView.setImageBitmap(LVATabUtilities.decodeSampledBitmapFromResource(res, videos[position].getThumbnail(parent.getContext()), (int)(screenHeight * (scaleFactor * 1.5)), (int)(screenHeight * (scaleFactor * 1.5))));

		// --------------------------- Update height of progressViewLayout cells
		RelativeLayout progressViewLayout = (RelativeLayout) gridView.findViewById(R.id.progressViewLayout);
		// The progress area is 30% of the screen height whatever the device class, e.g. 300 px for
		// 1000.
		progressViewLayout.getLayoutParams().height = (int)Math.round(screenHeight * 0.3);

		// --------------------------- Downloading Label
		TextView downloadingLabel = (TextView) gridView.findViewById(R.id.downloadingLabel);
		// Size is in raw pixels, so it follows the screen height and not the user's font scale:
		// 1000 px gives 40 px.
		downloadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(screenHeight * 0.04));
		downloadingLabel.setPadding(0, 25, 0, 0);
		downloadingLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		downloadingLabel.setTextColor(Color.parseColor("#EEEEEE"));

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
