/*
 * The two paints are set once from the layout attributes, changed later by the setters and read
 * back by the getters. onDraw paints both circles from them, and each setter invalidates so the
 * swatch redraws.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrinor.theme.clash_of_kings.R;

/**
 * a colour swatch: a filled circle in the fill colour with a ring in the stroke colour, both from
 * the layout attributes fillPaintColor and strokePaintColor; drawn faded while disabled
 */
public class ColorView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorView);
        fillPaint.setColor(a.getColor(R.styleable.ColorView_fillPaintColor, Color.WHITE));
        // A layout that sets neither attribute gets a white fill and this default stroke colour.
        strokePaint.setColor(a.getColor(R.styleable.ColorView_strokePaintColor, 0xffc6c6c6));
        // recycle returns the TypedArray to the shared pool, so it must not be read after this.
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
        // 2dp stroke: 6px at density 3.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getFillPaintColor() {
        return fillPaint.getColor();
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public int getStrokePaintColor() {
        return strokePaint.getColor();
    }

    public void setStrokePaintColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Fading works through view alpha, so the fill and the ring dim together to 40%.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves a full stroke width of margin, and half the stroke sits outside it. A
        // 60×60 view with a 6px stroke gets radius 24 and an outer ring edge at 27.
        float radius = Math.min(cx, cy) - strokePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // Fill first, then the stroke on the same radius, so the ring covers the circle's edge.
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }
}
