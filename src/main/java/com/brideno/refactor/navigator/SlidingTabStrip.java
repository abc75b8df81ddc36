package com.brideno.refactor.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside LVASlidingTabLayout. It draws the selected-tab indicator, a bar
 * under the selected tab's title, and slides and blends it towards the next tab while the pager
 * is swiped.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint = new Paint();

    private int selectedPosition;
    private float selectionOffset;

    private LVASlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    SlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        defaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
    }

    void setCustomTabColorizer(LVASlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Colours used in turn for the tabs, so one colour marks every tab the same way. Any custom
     * colorizer is dropped.
     */
    void setSelectedIndicatorColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * position is the page on the left during a swipe, positionOffset how far (0 to 1) the swipe
     * has gone towards the next one.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = getChildCount();
        if (childCount == 0 || selectedPosition < 0 || selectedPosition >= childCount) {
            return;
        }
        LVASlidingTabLayout.TabColorizer colorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        View selectedTitle = getChildAt(selectedPosition);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        int color = colorizer.getIndicatorColor(selectedPosition);

        if (selectionOffset > 0f && selectedPosition < childCount - 1) {
            int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
            if (color != nextColor) {
                color = ColorUtils.blendARGB(color, nextColor, selectionOffset);
            }
            View nextTitle = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
            right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
        }

        int height = getHeight();
        selectedIndicatorPaint.setColor(color);
        canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
    }

    private static class SimpleTabColorizer implements LVASlidingTabLayout.TabColorizer {
        private int[] indicatorColors = new int[0];

        @Override
        public int getIndicatorColor(int position) {
            if (indicatorColors.length == 0) {
                return Color.TRANSPARENT;
            }
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors == null ? new int[0] : colors;
        }
    }
}
