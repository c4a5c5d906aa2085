/*
 * Setters only store a value on a paint or field and call invalidate. onDraw then rebuilds the
 * whole picture from that state each time: the track ring, the progress arc over it and, while the
 * text paint's size is positive, the number. The ring fits the smaller side of the view and is
 * centred, so a non-square view still gets a round ring in its middle.
 */
package com.zenrinor.launcher.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * a ring filled clockwise from the top to the progress (0 to 100), with the percent in its centre
 * once a centre text size is set
 */
public class CircularProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5dp converted to pixels for the screen density. Track and progress share this width, so
        // the arc lies exactly on the track.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#55909090"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps give the arc rounded ends that reach half a stroke past the sweep.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // Size 0 is what keeps the centre text off until setCenterTextSize gives a positive size.
        textPaint.setTextSize(0);
    }

    public void setCircularProgress(int progress) {
        // Clamped to 0..100: -5 draws an empty ring and 150 a full one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * in sp; 0 draws no centre text
     */
    public void setCenterTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setCenterTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The half-stroke inset keeps the centred stroke inside the view. For a 100×80 view with a
        // 10px stroke, size is 80, left 15, top 5, and the oval runs from (15,5) to (85,75).
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arc.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(arc, 0, 360, false, trackPaint);
        // -90 degrees is the top; 25 percent sweeps 90 degrees, ending at the three o'clock point.
        canvas.drawArc(arc, -90, 360f * progress / 100, false, progressPaint);
        if (textPaint.getTextSize() > 0) {
            // Shifting by half of ascent plus descent centres the glyphs on the ring's middle
            // rather than putting the baseline there.
            float baseline = arc.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(progress + "%", arc.centerX(), baseline, textPaint);
        }
    }
}
