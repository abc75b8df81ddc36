/*
 * Round cancel button with a download ring: a filled circle in the highlight colour, a centred
 * close icon, and a translucent arc whose sweep follows progress. Every size is recomputed from
 * the view's current width and height on each draw. setValue stores the progress and requests a
 * redraw.
 */
package com.brideno.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.GetPropertiesApp;

public class DownloadMp3ProgressBar extends View {

    private int progress;
    private int width;
    private int height;

    @ColorInt
    final int intColor = GetPropertiesApp.getTextHighlight();
    /**
     * Hex colour from the app properties, joined with a fixed alpha prefix to colour the arc.
     */
    final String stringColor = LVATabUtilities.appProperties.get("HighlightHEX");

    private Paint paintDownload;
    private Paint paintCircle;
    private Paint paintArc;

    private Bitmap icCancel;

    private RectF rectFCancel = new RectF();
    private RectF rectArc = new RectF();

    private int radiusCircle;
    private int leftRectCancel;
    private int topRectCancel;
    private int rightRectCancel;
    private int bottomRectCancel;
    private int leftRectArc;
    private int topRectArc;
    private int rightRectArc;
    private int bottomRectArc;


    public DownloadMp3ProgressBar(Context context) {
        super(context);
        init();
    }


    public DownloadMp3ProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadMp3ProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        paintDownload = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);

        icCancel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close_white_24dp);

        paintCircle.setColor(intColor);

        // parseColor takes #RRGGBB or #AARRGGBB, so the property must hold six hex digits for the
        // 95 prefix to become the arc's alpha.
        paintArc.setColor(Color.parseColor("#95" + stringColor));
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeCap(Paint.Cap.BUTT);

        // Clears the flag that would let the view skip onDraw.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        setupDimens();

        canvas.drawCircle(width / 2, height / 2, radiusCircle, paintCircle);

        rectFCancel.set(width / 2 - leftRectCancel, height / 2 - topRectCancel, width / 2 + rightRectCancel,
                height / 2 + bottomRectCancel);
        canvas.drawBitmap(icCancel, null, rectFCancel, paintDownload);

        // At zero no arc is drawn. Otherwise it starts at the top (-90 degrees) and sweeps
        // clockwise progress * 3.6 degrees, so 50 gives 180 and 100 a full ring.
        if (progress != 0) {
            rectArc.set(width / 2 - leftRectArc, height / 2 - topRectArc, width / 2 + rightRectArc, height / 2 + bottomRectArc);
            canvas.drawArc(rectArc, -90, progress * 3.6f, false, paintArc);
        }

        super.onDraw(canvas);
    }

    private void setupDimens() {
        width = getWidth();
        height = getHeight();

        // For a 64 px square: circle radius 18, close icon 36 px wide, arc box half-size 20 + 2 =
        // 22 and stroke 8, so the ring spans radii 18 to 26 around the circle's edge.
        radiusCircle = width / 4 + 2;

        leftRectCancel = width / 4 + 2;
        topRectCancel = height / 4 + 2;
        rightRectCancel = width / 4 + 2;
        bottomRectCancel = height / 4 + 2;

        leftRectArc = (width * 5 / 16) + 2;
        topRectArc = (height * 5 / 16) + 2;
        rightRectArc = (width * 5 / 16) + 2;
        bottomRectArc = (height * 5 / 16) + 2;

        paintArc.setStrokeWidth(width / 8);
    }

    public void setValue(int progress) {
        this.progress = progress;
        invalidate();
    }
}
