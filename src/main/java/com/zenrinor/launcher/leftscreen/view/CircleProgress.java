/*
 * onDraw draws the ring from the progress field, which setProgress clamps to 0..100 before calling
 * invalidate. Only the two-argument constructor exists, so the view is built from layouts.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * the app-manage card's ring: the share of storage in use (0 to 100), clockwise from the top
 */
public class CircleProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6dp in pixels: density 3 gives an 18px stroke.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#FFDDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#FF2E7D32"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = progressPaint.getStrokeWidth() / 2;
        // The ring shrinks by one whole stroke so that half a stroke fits on each side. A 120×100
        // view with an 18px stroke gives size 82, left 19 and top 9.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arc.set(left, top, left + size, top + size);
        canvas.drawArc(arc, 0, 360, false, trackPaint);
        // Starts at the top (-90 degrees); progress 50 sweeps 180 degrees.
        canvas.drawArc(arc, -90, 360f * progress / 100, false, progressPaint);
    }
}
