package com.brideno.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A view that draws one filled rectangle, given by its left, top, right and bottom edges in
 * pixels inside the view, in one colour (the indicator lines of LVAButtonGroup).
 */
public class LVADrawRectangle extends View {

    private final Rect rectangle;
    private final Paint paint = new Paint();

    public LVADrawRectangle(Activity activity, int left, int top, int right, int bottom, int color) {
        super(activity);
        rectangle = new Rect(left, top, right, bottom);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rectangle, paint);
    }
}
