/*
 * Draws page dots in a centred row, where each dot's radius and colour follow a scale from 0 to 1
 * held in scales. setCircleCount sizes that array and keeps the selection in range. onPageScrolled
 * splits the scale between the current dot and the next one by the swipe offset, and
 * onPageSelected snaps it back onto a single dot. onDraw turns each scale into a radius between
 * minRadius and maxRadius and a blend from light grey to the highlight colour. Page positions are
 * wrapped by the dot count, so pager positions past the count still land on a dot.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.view.View;

import com.brideno.helper.GetPropertiesApp;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Page dots for a MagicIndicator: one circle per page in a centred row, the selected one larger
 * and in the highlight colour. During a swipe the size moves from one dot to the next.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    private final int minRadius;
    private final int maxRadius;
    private final int circleSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor = Color.LTGRAY;

    private int circleCount;
    private int selectedIndex;
    private float[] scales = new float[0];

    public ScaleCircleNavigator(Context context) {
        super(context);
        // Sizes are given in dp and converted to pixels. At density 2 the radii are 6 and 9 px and
        // the spacing is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        minRadius = Math.round(3 * density);
        maxRadius = Math.round(4.5f * density);
        circleSpacing = Math.round(8 * density);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleCount(int count) {
        // A negative count is treated as 0.
        circleCount = Math.max(0, count);
        // The new array starts at all zeros, which drops any scales left over from a swipe in
        // progress.
        scales = new float[circleCount];
        // The previous selection is kept when it still fits and clamped when it does not. Selected
        // 4 with a new count of 3 becomes 2, and a count of 0 gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, circleCount - 1));
        if (circleCount > 0) {
            scales[selectedIndex] = 1f;
        }
        // The width depends on the count, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every dot reserves the full maximum diameter, so a dot that grows never pushes its
        // neighbours. For 3 dots with maxRadius 9 and spacing 16 this is 54 + 32 = 86 px plus
        // padding.
        int width = getPaddingLeft() + getPaddingRight()
                + circleCount * maxRadius * 2 + Math.max(0, circleCount - 1) * circleSpacing;
        int height = getPaddingTop() + getPaddingBottom() + maxRadius * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount == 0) {
            return;
        }
        int rowWidth = circleCount * maxRadius * 2 + (circleCount - 1) * circleSpacing;
        // x is the centre of the first dot, so the row sits in the middle of the whole view width.
        float x = (getWidth() - rowWidth) / 2f + maxRadius;
        float y = getHeight() / 2f;
        int highlight = GetPropertiesApp.getTextHighlight();
        for (int i = 0; i < circleCount; i++) {
            float scale = scales[i];
            // A scale of 0 gives the normal grey and a scale of 1 gives the highlight colour;
            // values in between blend the two.
            paint.setColor(ColorUtils.blendARGB(normalColor, highlight, scale));
            // At density 2, a scale of 0.5 gives a radius of 6 + 3 * 0.5 = 7.5 px.
            canvas.drawCircle(x, y, minRadius + (maxRadius - minRadius) * scale, paint);
            x += maxRadius * 2 + circleSpacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (circleCount == 0) {
            return;
        }
        // The double modulo keeps the index non-negative. Position -1 with 3 dots gives ((-1 % 3)
        // + 3) % 3 = 2.
        int current = ((position % circleCount) + circleCount) % circleCount;
        int next = (current + 1) % circleCount;
        for (int i = 0; i < circleCount; i++) {
            scales[i] = 0f;
        }
        scales[current] = 1f - positionOffset;
        // With a single dot, next equals current, so the offset must not overwrite the current
        // dot's scale.
        if (next != current) {
            scales[next] = positionOffset;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (circleCount == 0) {
            selectedIndex = 0;
            return;
        }
        // Wrapped the same way as in onPageScrolled, so selection and scrolling agree on which dot
        // a position means.
        selectedIndex = ((position % circleCount) + circleCount) % circleCount;
        for (int i = 0; i < circleCount; i++) {
            scales[i] = i == selectedIndex ? 1f : 0f;
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
        invalidate();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
