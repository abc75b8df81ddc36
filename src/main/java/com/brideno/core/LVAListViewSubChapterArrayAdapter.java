/*
 * Builds plain text rows for a sub-chapter list from the list_item_no_image layout, one per video,
 * each showing only the display name on a rounded background. The colour is read from the static
 * view properties of LVAListViewSubChapterTab under ButtonContentHEX, so that map must be filled
 * before any row is drawn.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LVAListViewSubChapterArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final LVAVideo[] videos;
	private int screenHeight;
	private int screenWidth;

	public LVAListViewSubChapterArrayAdapter(Context context, LVAVideo[] videos, int width, int height) {
	    super(context, R.layout.list_item_no_image,new String[videos.length]);
	    this.context = context;
	    this.videos = videos;
	    this.screenHeight = height;
	    this.screenWidth = width;
	  }
	
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {

	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View itemView  = inflater.inflate(R.layout.list_item_no_image, parent, false);
	    
	    TextView textView = (TextView) itemView.findViewById(R.id.label);
	    textView.setText(videos[position].getDisplayName());
	    textView.setTextSize(16);
	    
	    // Padding is 1.5% of the screen height on every side: 1920 px gives 28.8, rounded to 29.
	    int padding = (int)Math.round(0.015 * screenHeight); 
	    textView.setPadding(padding, padding, padding, padding);
	    
	    int viewColour = Color.parseColor(LVAListViewSubChapterTab.viewProperties.get("ButtonContentHEX"));
	    GradientDrawable bgShape = new GradientDrawable(
	    		GradientDrawable.Orientation.BOTTOM_TOP, 
				new int[]{viewColour, viewColour});
	    // The corner radius is 0.5% of the screen width, truncated: 1080 px gives 5 px.
	    bgShape.setCornerRadius((int)(0.005 * screenWidth));
	    textView.setBackgroundDrawable(bgShape);
	    
	    return itemView;
	  }
}
