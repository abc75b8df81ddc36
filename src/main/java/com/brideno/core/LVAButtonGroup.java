/*
 * Builds a row or column of buttons sized as fractions of the usable screen, then tracks touches
 * on them to show per-button indicators and open a menu Activity, a video Activity or a text
 * callback. The caller sets fractions, texts, targets and the group type through setters, then
 * calls setUpButtonGroup. That call converts fractions to pixels with getScreenSize, adds the
 * nested layouts and buttons, and builds the left and right indicator views without attaching
 * them. processTouchEvent later finds the layouts again by ids derived from uniqueId and hit-tests
 * each button. It then attaches or detaches indicators and shows or hides the overlay images added
 * by setUpIndicatorImages.
 */
package com.brideno.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class LVAButtonGroup { 
	
	/**
	 * Compared against LVAConstants.HORIZONTAL_GROUP and VERTICAL_GROUP. Any other value gets a
	 * box sized like a vertical group, but no orientation, no buttons and null indicator entries.
	 */
	private int groupType;
	/**
	 * Sets the length of the indicator arrays and bounds every per-button loop. buttonText (for a
	 * vertical group) and any non-null menuToGoTo, videoTitle, videoInTime and indicatorImages
	 * need at least this many entries.
	 */
	private int numberOfButtons; 
	/**
	 * Fractions of screen width (left) and usable height (top) that place the group box inside the
	 * base layout.
	 */
	private double topMargin, leftMargin;
	/**
	 * Fractions of screen width and usable height for one button; the group box is scaled up from
	 * these.
	 */
	private double buttonWidth, buttonHeight;
	/**
	 * Horizontal edges of the indicators as fractions of screen width, before the per-button
	 * offset is added.
	 */
	private double leftIndicatorLeftMargin, leftIndicatorRightMargin;
	private double rightIndicatorLeftMargin, rightIndicatorRightMargin;
	/**
	 * Drawable resource ids for per-button overlay images; each id is also used as its ImageView's
	 * view id so it can be found again.
	 */
	private int[] indicatorImages;
	/**
	 * Optional extra horizontal shift for each right indicator, as a fraction of screen width.
	 */
	private double[] rightIndicatorCorrections;
	/**
	 * Fractions of usable height for the indicator's top within a button and for its height.
	 */
	private double indicatorTopOffset, indicatorHeight;
	/**
	 * Fraction of usable height, turned into a pixel text size for vertical-group buttons.
	 */
	private double buttonTextSize;
	
	private int indicatorColor;
	private LVADrawRectangle[] leftIndicator;
	private LVADrawRectangle[] rightIndicator;
	/**
	 * Fully qualified Activity class names; a non-empty entry makes the matching button open that
	 * Activity on release.
	 */
	private String[] menuToGoTo;
	private String[] buttonText;
	/**
	 * Video titles per button, sent as an intent extra when no menu entry applies.
	 */
	private String[] videoTitle;
	/**
	 * Start positions per button, sent as strings; when the array is null "0" is sent instead.
	 */
	private String[] videoInTime;
	private String packageExtra;
	private Activity mainActivity;
	/**
	 * Offsets both layout ids and becomes the id of every vertical button, so groups on one screen
	 * need different values.
	 */
	private int uniqueId;
	private int buttonTextColor = Color.WHITE;
	
	//Button Settings.
	private int buttonColor;
	/**
	 * Pixels of margin added above and below each vertical button.
	 */
	private int padding;
	
	/**
	 * Only stores the Activity; nothing is built until setUpButtonGroup runs after the setters.
	 */
	public LVAButtonGroup(Activity activity) {
		super();
		mainActivity = activity;
	}
	
	/**
	 * Buttons are added before the indicator images, so the images come later in
	 * baseRelativeLayout's child list and draw on top of the group.
	 */
	public void setUpButtonGroup(RelativeLayout baseRelativeLayout) {
		setPositionSizeAndIndicators(baseRelativeLayout);
		setUpIndicatorImages(baseRelativeLayout);
	}
	
	/**
	 * Builds a RelativeLayout (id from getRelativeLayoutId) holding a LinearLayout (id from
	 * getLinearLayoutId) of buttons. It also fills leftIndicator and rightIndicator with one view
	 * per button but does not attach them. Calling it again replaces both arrays and adds another
	 * copy of the layouts.
	 */
	@SuppressLint("NewApi")
	public void setPositionSizeAndIndicators(RelativeLayout baseRelativeLayout) {
		// Get the screen width and height.
		int screenWidthHeight[] = getScreenSize(mainActivity);
		// Get the screen width.
		int screenWidth = screenWidthHeight[0];
		// Get the screen height.
		int screenHeight = screenWidthHeight[1];		
		// Size of the layout that holds the buttons.		
		int boxWidthInt, boxHeightInt;		
		// Horizontal Group of Buttons.
		if (groupType == LVAConstants.HORIZONTAL_GROUP) {
			// Example: buttonWidth 0.2, 3 buttons and width 1000 give 0.2*3*1000*1.08 = 648 px;
			// buttonHeight 0.1 and height 800 give 86.4, rounded to 86.
			boxWidthInt = (int) Math.round(((buttonWidth * numberOfButtons) * screenWidth * 1.08));
			boxHeightInt = (int) Math.round((buttonHeight * screenHeight * 1.08));
		} else {
			// Example: buttonWidth 0.2 and width 1000 give 220 px; buttonHeight 0.1, 3 buttons and
			// height 800 give 0.1*3*800*1.35 = 324 px.
			boxWidthInt = (int) Math.round((buttonWidth * screenWidth * 1.10));
			boxHeightInt = (int) Math.round(((buttonHeight * numberOfButtons) * screenHeight * 1.35));
		}		
		// The RelativeLayout that will hold the LinearLayout that contains the button and must be constructed first.
		RelativeLayout baseButtonLayout = new RelativeLayout(mainActivity);
		// processTouchEvent finds this layout again through findViewById with the same id.
		baseButtonLayout.setId(getRelativeLayoutId());		
		// Button layout parameters with width and Height passed in.
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(boxWidthInt, boxHeightInt);
		// Set the left margin.
		buttonLayoutParams.leftMargin = (int) Math.round(leftMargin * screenWidth);
		// Set the top margin.
		buttonLayoutParams.topMargin = (int) Math.round(topMargin * screenHeight);		
		// Create new Linear layout to put buttons in.
		LinearLayout linearLayout = new LinearLayout(mainActivity);
		linearLayout.setId(getLinearLayoutId());
		if (groupType == LVAConstants.HORIZONTAL_GROUP) {
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else if (groupType == LVAConstants.VERTICAL_GROUP) {
			linearLayout.setOrientation(LinearLayout.VERTICAL);			
		}		
		// Layout for the LinearLayout.
		android.widget.RelativeLayout.LayoutParams linearLayoutBtnParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				                                                                                           RelativeLayout.LayoutParams.MATCH_PARENT);		
		LinearLayout.LayoutParams lParams;
		int buttonWidthInt;
		int buttonHeightInt;
		int leftIndicatorLeftMarginInt;
		int leftIndicatorRightMarginInt;
		int rightIndicatorLeftMarginInt;
		int rightIndicatorRightMarginInt;
		int indicatorHeightInt;
		int indicatorTopOffsetInt;
		int rightIndicatorCorrectionsInt[] = new int[numberOfButtons];		
		buttonWidthInt = (int) Math.round((buttonWidth * screenWidth));
		buttonHeightInt = (int) Math.round((buttonHeight * screenHeight));
		leftIndicatorLeftMarginInt = (int) Math.round((leftIndicatorLeftMargin * screenWidth));
		leftIndicatorRightMarginInt = (int) Math.round((leftIndicatorRightMargin * screenWidth));
		rightIndicatorLeftMarginInt = (int) Math.round((rightIndicatorLeftMargin * screenWidth));
		rightIndicatorRightMarginInt = (int) Math.round((rightIndicatorRightMargin * screenWidth));
		indicatorHeightInt =  (int) Math.round((indicatorHeight * screenHeight));
		indicatorTopOffsetInt = (int) Math.round((indicatorTopOffset * screenHeight));
		Arrays.fill(rightIndicatorCorrectionsInt, 0);
		if (rightIndicatorCorrections != null) {
			// A new int array starts at zero, so indices past the end of a shorter or null
			// corrections array get no shift, and extra entries are ignored.
			for (int i = 0; i < Math.min(numberOfButtons, rightIndicatorCorrections.length); i++) {
					rightIndicatorCorrectionsInt[i] = (int) Math.round((rightIndicatorCorrections[i] * screenWidth));
			}
		}				
		// Fresh arrays on every call; entries stay null when groupType matches neither branch.
		leftIndicator = new LVADrawRectangle[numberOfButtons];
		rightIndicator = new LVADrawRectangle[numberOfButtons];				
		// For Horizontal Group of Buttons Create Lines.
		if (groupType == LVAConstants.HORIZONTAL_GROUP) {
			// Horizontal buttons only get a size here: no text, background, id or touch listener.
			for (int i = 0; i < numberOfButtons; i++) {
				Button btn = new Button(mainActivity);
				lParams = new LinearLayout.LayoutParams(buttonWidthInt, buttonHeightInt);
				btn.setLayoutParams(lParams);
				// Create the left Indicator.
				leftIndicator[i] = new LVADrawRectangle(mainActivity, 
	                    				                (leftIndicatorLeftMarginInt + buttonWidthInt * i), 
	                    				                 indicatorTopOffsetInt, 
	                    				                 (leftIndicatorRightMarginInt + buttonWidthInt * i), 
	                    				                 (indicatorTopOffsetInt + indicatorHeightInt),
	                    				                 indicatorColor);
				// Create the right Indicator.
				rightIndicator[i] = new LVADrawRectangle(mainActivity, 
	                    				                 (rightIndicatorLeftMarginInt + buttonWidthInt * i + rightIndicatorCorrectionsInt[i]), 
	                    				                 indicatorTopOffsetInt, 
	                    				                 (rightIndicatorRightMarginInt + buttonWidthInt * i + rightIndicatorCorrectionsInt[i]), 
	                    				                 (indicatorTopOffsetInt + indicatorHeightInt),
	                    				                 indicatorColor);						
				// Each indicator shifts right by one button width per index. With
				// leftIndicatorLeftMargin 0.01, width 1000 and buttonWidthInt 200, button 2's left
				// indicator starts at 10 + 400 = 410 px.
				linearLayout.addView(btn);			
			}
		// For Vertical Group of Buttons Create Lines.
		} else if (groupType == LVAConstants.VERTICAL_GROUP) {				
			for (int i = 0; i < numberOfButtons; i++) {
				Button btn = new Button(mainActivity);
				// On release the button's own text is passed to the Activity's processButtonTouch,
				// which needs the Activity to implement LVAButtonTouchHandler. Returning false
				// leaves the event unconsumed, so the button still runs its normal press handling
				// and pressed background.
				btn.setOnTouchListener(new View.OnTouchListener() {
					@Override
			        public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
					        Button btn = (Button) v;
					        String buttonText = btn.getText().toString();
					        ((LVAButtonTouchHandler)mainActivity).processButtonTouch(buttonText);
						}
						return false;
			        }
				});
				
				// buttonText needs an entry for every index below numberOfButtons.
				btn.setText(buttonText[i]);
				btn.setTextColor(buttonTextColor);
				// Every button in the group gets the same id.
				btn.setId(uniqueId);
				// The text size is in pixels from usable height: 0.03 of 1680 is 50.4, and the
				// cast drops it to 50.
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(buttonTextSize * screenHeight));
				
				// All five stops hold buttonColor after an HSV round trip, which yields an opaque
				// colour, so the normal background is a flat fill.
				int gradientColors[] = new int[5];
				float hsv[] = new float[3];
				Color.colorToHSV(buttonColor, hsv);
				gradientColors[0] = Color.HSVToColor(hsv);
				gradientColors[4] = Color.HSVToColor(hsv);
				
				gradientColors[1] = Color.HSVToColor(hsv);
				gradientColors[2] = Color.HSVToColor(hsv);
				gradientColors[3] = Color.HSVToColor(hsv);
				
				GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				                                                 gradientColors);
				gradient.setShape(GradientDrawable.RECTANGLE);
                // Radius scales with height: 0.005 of 1680 is 8.4, rounded to 8 px.
                gradient.setCornerRadius((int)Math.round(screenHeight * 0.005));

                // The pressed background uses buttonColor directly, so any alpha in it is kept.
                GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {buttonColor, buttonColor});
                gradient2.setCornerRadius((int)Math.round(screenHeight * 0.005));

                StateListDrawable stateDrawable = new StateListDrawable();
                // A StateListDrawable uses the first state that matches, so the pressed state must
                // come before the wildcard, which matches everything.
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, gradient2);
                stateDrawable.addState(StateSet.WILD_CARD, gradient);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    btn.setBackgroundDrawable(stateDrawable);
                } else {
                    btn.setBackground(stateDrawable);
                }

				lParams = new LinearLayout.LayoutParams(buttonWidthInt, buttonHeightInt);
				// Each vertical button takes buttonHeightInt plus twice padding in the column.
				lParams.setMargins(0, this.padding, 0, this.padding);
				lParams.height = buttonHeightInt;
				btn.setLayoutParams(lParams);
				// Create the left Indicator.
				leftIndicator[i] = new LVADrawRectangle(mainActivity, 
	                    				                (leftIndicatorLeftMarginInt), 
	                    				                (buttonHeightInt * i + indicatorTopOffsetInt), 
	                    				                (leftIndicatorRightMarginInt), 
	                    				                (buttonHeightInt * i + indicatorTopOffsetInt + indicatorHeightInt),
	                    				                indicatorColor);				

				// Create the right Indicator.
				rightIndicator[i] = new LVADrawRectangle(mainActivity, 
	                                                     (rightIndicatorLeftMarginInt + rightIndicatorCorrectionsInt[i]), 
	                                                     (buttonHeightInt * i + indicatorTopOffsetInt), 
	                                                     (rightIndicatorRightMarginInt + rightIndicatorCorrectionsInt[i]),
	                                                     (buttonHeightInt * i + indicatorTopOffsetInt + indicatorHeightInt),
	                                                     indicatorColor);

				// Vertical indicators keep fixed x positions and move down one button height per
				// index. With buttonHeightInt 100 and indicatorTopOffsetInt 20, button 3's
				// indicators start at y 320.
				linearLayout.addView(btn);				
			}
		}	
		baseButtonLayout.addView(linearLayout, linearLayoutBtnParams);		
		// The inner LinearLayout fills the sized box, and the box is placed by the scaled margins.
		baseRelativeLayout.addView(baseButtonLayout, buttonLayoutParams);
	}
	
	/**
	 * Adds one hidden, full-size ImageView per indicatorImages entry to baseRelativeLayout and
	 * does nothing when the array is null. inSampleSize 2 decodes each image at half width and
	 * half height, a quarter of the pixels.
	 */
	public void setUpIndicatorImages(RelativeLayout baseRelativeLayout) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		if (indicatorImages != null) {
			for (int i = 0; i < indicatorImages.length; i++) {
				ImageView imageView = new ImageView(mainActivity);
				imageView.setAdjustViewBounds(true);		
				android.widget.RelativeLayout.LayoutParams imageLayoutParams =new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(imageLayoutParams);				
				imageView.setVisibility(View.INVISIBLE);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), 
						                                              getIndicatorImages()[i],
		                                                              options));
				// processTouchEvent toggles each image through findViewById with this resource id.
				imageView.setId(indicatorImages[i]);				
				baseRelativeLayout.addView(imageView);
			}
		}
	}
	
	/**
	 * Hit-tests the event's raw position against each button's global visible rect. Down on a
	 * button shows its image. Move attaches only that button's indicators and image. Up clears
	 * everything, then opens the menu Activity, else the video Activity, else calls
	 * processButtonTouch and returns that button's text at once. Returns "" when no button
	 * contains the point, otherwise "buttontouchinprogress". setUpButtonGroup must have run first.
	 */
	public String processTouchEvent(MotionEvent event) {
		Log.d("BRIDENO", "LVAButtonGroup processTouchEvent()");
		RelativeLayout baseButtonLayout = (RelativeLayout) mainActivity.findViewById(getRelativeLayoutId());
		LinearLayout linearLayout = (LinearLayout) mainActivity.findViewById(getLinearLayoutId());
		Boolean buttonTouched = false;
		
		int action = event.getAction();		
		float xFloat = event.getRawX();
		float yFloat = event.getRawY();
		
		Rect outRect = new Rect();
		
		Log.d("BRIDENO", "Event x - " + xFloat);
		Log.d("BRIDENO", "Event y - " + yFloat);		
		for (int i = 0; i < numberOfButtons; i++) {
			// A null pointer while checking one button is printed, and the loop moves on to the
			// next index.
			try {			
				linearLayout.getChildAt(i).getGlobalVisibleRect(outRect);
				Log.d("BRIDENO", "Button " + i + " - Start x - " + outRect.left);
				Log.d("BRIDENO", "Button " + i + " - End x - " + outRect.right);
				Log.d("BRIDENO", "Button " + i + " - Start y - " + outRect.top);
				Log.d("BRIDENO", "Button " + i + " - End y - " + outRect.bottom);
				// The raw coordinates are truncated to whole pixels before the containment check.
				if(outRect.contains((int)xFloat, (int)yFloat)) {
					Log.d("BRIDENO", "Button was touched!");
					buttonTouched = true;
					switch(action) { //Switch statement with different things we do based on different types of touches.
						case MotionEvent.ACTION_DOWN :				
							if (indicatorImages != null) {
								mainActivity.findViewById(indicatorImages[i]).setVisibility(View.VISIBLE);
							}
							break;
						case MotionEvent.ACTION_MOVE :	
							//Remove the indicators of all buttons.
							for (int j = 0; j < numberOfButtons; j++) {
								// removeView ignores views that are not children, so clearing
								// every index is harmless. It must come before the addView calls
								// below, because adding a view that already has a parent throws
								// IllegalStateException on the next move event.
								baseButtonLayout.removeView(getLeftIndicator()[j]);
								baseButtonLayout.removeView(getRightIndicator()[j]);
							}							
							//Show the indicators of the touched button only.
							baseButtonLayout.addView(getLeftIndicator()[i]);
							baseButtonLayout.addView(getRightIndicator()[i]);
							// Every image is hidden before this one is shown, so only one overlay
							// is visible; indicatorImages needs at least numberOfButtons entries
							// here.
							if (indicatorImages != null) {
								for (int j = 0; j < numberOfButtons; j++) {								
									mainActivity.findViewById(indicatorImages[j]).setVisibility(View.INVISIBLE);
								}
								mainActivity.findViewById(indicatorImages[i]).setVisibility(View.VISIBLE);
							}							
							break;
						case MotionEvent.ACTION_UP :	
						    // After setup the child count equals numberOfButtons, so this clears
						    // the same indices as the move case.
						    for (int j = 0; j < linearLayout.getChildCount(); j++) {
						        baseButtonLayout.removeView(getLeftIndicator()[j]);
						        baseButtonLayout.removeView(getRightIndicator()[j]);
						    }
						    if (indicatorImages != null) {
						    	for (int j = 0; j < linearLayout.getChildCount(); j++) {
						    	    mainActivity.findViewById(indicatorImages[j]).setVisibility(View.INVISIBLE);
						    	} 						    	
						    }        
						    /*
						     * If the button is attached to a menu then start that menu.
						     * If the button is attached to a video then start that video.
						     */
						    if (getMenuToGoTo() != null && !"".equals(getMenuToGoTo()[i])) {
						    	// Menu entries take priority over videos. A class that cannot be
						    	// loaded or started is only printed, and the loop carries on.
						    	try {
									Intent myIntent = new Intent(mainActivity, Class.forName(getMenuToGoTo()[i]));
				    				mainActivity.startActivity(myIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
						    } else if(getVideoTitle() != null && !"".equals(getVideoTitle()[i])) {
				                // The video Activity receives the title, packageExtra and a start
				                // position as string extras.
				                Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
				                intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", getVideoTitle()[i]);
				                intent.putExtra("com.brideno.EXTRA_PACKAGE", packageExtra);
				                if (getVideoInTime() != null) {
				                	Log.i("BRIDENO", "Video In Time - " + getVideoInTime()[i]);
					                intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", getVideoInTime()[i]);
				                } else {
				                	Log.i("BRIDENO", "Video In Time - 0");
					                intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
				                }
				                mainActivity.startActivity(intent);
						    } else {
						    	((LVAButtonTouchHandler)mainActivity).processButtonTouch(getButtonText()[i]);
						    	// Only this fallback returns early; the menu and video branches
						    	// break and end with "buttontouchinprogress".
						    	return getButtonText()[i];
						    }
						    break;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		/*
		 * If no buttons were touched make sure to remove all the indicators.
		 */
		if (!buttonTouched) {
			for (int j = 0; j < numberOfButtons; j++) {
				baseButtonLayout.removeView(getLeftIndicator()[j]);
				baseButtonLayout.removeView(getRightIndicator()[j]);
			}
			if (indicatorImages != null) {
				for (int j = 0; j < numberOfButtons; j++) {								
					mainActivity.findViewById(indicatorImages[j]).setVisibility(View.INVISIBLE);
				}
			}			
			return "";
		} else {
			return "buttontouchinprogress";
		}
		
	}
	
	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	public double getButtonWidth() {
		return buttonWidth;
	}

	public void setButtonWidth(double buttonWidth) {
		this.buttonWidth = buttonWidth;
	}

	public double getButtonHeight() {
		return buttonHeight;
	}

	public void setButtonHeight(double buttonHeight) {
		this.buttonHeight = buttonHeight;
	}

	public double getLeftIndicatorLeftMargin() {
		return leftIndicatorLeftMargin;
	}

	public void setLeftIndicatorLeftMargin(double leftIndicatorLeftMargin) {
		this.leftIndicatorLeftMargin = leftIndicatorLeftMargin;
	}

	public double getLeftIndicatorRightMargin() {
		return leftIndicatorRightMargin;
	}

	public void setLeftIndicatorRightMargin(double leftIndicatorRightMargin) {
		this.leftIndicatorRightMargin = leftIndicatorRightMargin;
	}

	public double getRightIndicatorLeftMargin() {
		return rightIndicatorLeftMargin;
	}

	public void setRightIndicatorLeftMargin(double rightIndicatorLeftMargin) {
		this.rightIndicatorLeftMargin = rightIndicatorLeftMargin;
	}

	public double getRightIndicatorRightMargin() {
		return rightIndicatorRightMargin;
	}

	public void setRightIndicatorRightMargin(double rightIndicatorRightMargin) {
		this.rightIndicatorRightMargin = rightIndicatorRightMargin;
	}

	public double getIndicatorHeight() {
		return indicatorHeight;
	}

	public void setIndicatorHeight(double indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
	}

	public double getIndicatorTopOffset() {
		return indicatorTopOffset;
	}

	public void setIndicatorTopOffset(double indicatorTopOffset) {
		this.indicatorTopOffset = indicatorTopOffset;
	}

	public int getIndicatorColor() {
		return indicatorColor;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
	}

	public LVADrawRectangle[] getLeftIndicator() {
		return leftIndicator;
	}

	/**
	 * processTouchEvent attaches these views directly, so a replacement array needs
	 * numberOfButtons non-null entries.
	 */
	public void setLeftIndicator(LVADrawRectangle[] leftIndicator) {
		this.leftIndicator = leftIndicator;
	}

	public LVADrawRectangle[] getRightIndicator() {
		return rightIndicator;
	}

	public void setRightIndicator(LVADrawRectangle[] rightIndicator) {
		this.rightIndicator = rightIndicator;
	}
	
	public double[] getRightIndicatorCorrections() {
		return rightIndicatorCorrections;
	}

	/**
	 * Read only during setUpButtonGroup; later changes have no effect until the next setup.
	 */
	public void setRightIndicatorCorrections(double[] rightIndicatorCorrections) {
		this.rightIndicatorCorrections = rightIndicatorCorrections;
	}	

	public String[] getVideoTitle() {
		return videoTitle;
	}

	/**
	 * Writes the same field as setVideoTitle.
	 */
	public void setVideoTitles(String[] videoTitlesPassedIn) {
		this.videoTitle = videoTitlesPassedIn;
	}
	
	public void setExtraPackage(String packagePassedIn) {
		this.packageExtra = packagePassedIn;
	}

	public String[] getMenuToGoTo() {
		return menuToGoTo;
	}

	public void setMenuToGoTo(String[] menuToGoTo) {
		this.menuToGoTo = menuToGoTo;
	}
	
	public int[] getIndicatorImages() {
		return indicatorImages;
	}

	public void setIndicatorImages(int[] indicatorImages) {
		this.indicatorImages = indicatorImages;
	}

	/**
	 * Returns {width, height} in pixels. Height is reduced by the theme's action bar size when
	 * that attribute resolves and by the status bar height when that resource exists. Example:
	 * 1920 - 168 - 72 leaves 1680. Every fraction in this class is multiplied by these two values.
	 */
	@SuppressLint("NewApi")
	public static int[] getScreenSize(Activity activity) {
		
		int screenWidth;
		int screenHeight;
		int screenWidthHeight[] = new int[2];
		Display display = activity.getWindowManager().getDefaultDisplay();	
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;		
		
		//Subtract the Action Bar height from the screen height.
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		    // complexToDimensionPixelSize turns the dp-based attribute into whole pixels for this
		    // display's density.
		    screenHeight = screenHeight - TypedValue.complexToDimensionPixelSize(tv.data,activity.getResources().getDisplayMetrics());
		}
		//Subtract the status bar height from the screen height.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, and the height then stays
		// unchanged.
		if (resourceId > 0)
		{
		    screenHeight = screenHeight - activity.getResources().getDimensionPixelSize(resourceId);
		}
				
		screenWidthHeight[0] = screenWidth;
		screenWidthHeight[1] = screenHeight;
		
		return screenWidthHeight;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getNumberOfButtons() {
		return numberOfButtons;
	}

	/**
	 * The touch loops read this directly, so it should match the count the indicator arrays were
	 * built with.
	 */
	public void setNumberOfButtons(int numberOfButtons) {
		this.numberOfButtons = numberOfButtons;
	}

	public String[] getVideoInTime() {
		return videoInTime;
	}

	public void setVideoInTime(String[] videoInTime) {
		this.videoInTime = videoInTime;
	}

	/**
	 * getId and setId share the uniqueId field with getUniqueId and setUniqueId.
	 */
	public int getId() {
		return uniqueId;
	}

	public void setId(int id) {
		this.uniqueId = id;
	}
	
	/**
	 * Shifted by uniqueId so each group's outer layout has its own id. Example: uniqueId 5 gives
	 * BUTTON_GROUP_RELATIVE_LAYOUT_ID minus 9995.
	 */
	public int getRelativeLayoutId() {
		return (LVAConstants.BUTTON_GROUP_RELATIVE_LAYOUT_ID - 10000 + uniqueId);
	}
	
	/**
	 * Example: uniqueId 5 gives BUTTON_GROUP_LINEAR_LAYOUT_ID minus 995; setup and touch handling
	 * must see the same uniqueId.
	 */
	public int getLinearLayoutId() {
		return (LVAConstants.BUTTON_GROUP_LINEAR_LAYOUT_ID - 1000 + uniqueId);
	}

	public String[] getButtonText() {
		return buttonText;
	}

	public void setButtonText(String[] buttonText) {
		this.buttonText = buttonText;
	}

	public int getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public Activity getActivity() {
		return mainActivity;
	}

	/**
	 * Views are built in, and looked up through, whichever Activity is stored at that moment, so
	 * set it before setUpButtonGroup.
	 */
	public void setActivity(Activity mainActivityPassedIn) {
		this.mainActivity = mainActivityPassedIn;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(int uniqueIdPassedIn) {
		this.uniqueId = uniqueIdPassedIn;
	}

	public int getButtonTextColor() {
		return buttonTextColor;
	}

	public void setButtonTextColor(int buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public void setVideoTitle(String[] videoTitle) {
		this.videoTitle = videoTitle;
	}

	public double getButtonTextSize() {
		return buttonTextSize;
	}

	public void setButtonTextSize(double buttonTextSize) {
		this.buttonTextSize = buttonTextSize;
	}

}
