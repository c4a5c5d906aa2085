/*
 * Draws a full-size track rectangle with a progress rectangle over its left part. setProgress
 * clamps to 0..100 and invalidates.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * the app manager's storage bar: filled from the left to the progress (0 to 100)
 */
public class HorizontalProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public HorizontalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#FFDDDDDD"));
        progressPaint.setColor(Color.parseColor("#FFEF6C00"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // Float division keeps fractional pixels: a width of 250 at 33 percent fills 82.5px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
    }
}
