/*
 * Draws an animated radar: a halo ring, a filled disc with a cross and two inner rings, and a
 * gradient sweep with a leading line that turns around the center. Colors and halo width come from
 * XML attributes in the constructors. onSizeChanged sets the center and radius that onDraw depends
 * on. startScan drives a self-reposting runnable that advances the rotation matrix and requests a
 * redraw at each step until stopScan is called.
 */
package com.zenrinor.launcher.tools.memoryclean.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenrinor.theme.clash_of_kings.R;

public class RadarView extends View {
    // 护罩画笔的宽度
    private int haloWidth = 10;

    // 三个画笔
    private Paint fillPaint;
    private Paint haloPaint;
    private Paint sweepPaint;

    private int fillColor = Color.parseColor("#46bf59");
    private int frameColor = Color.parseColor("#F5F5F5");
    private int haloColor = Color.parseColor("#bbffffff");
    private int sweepStartColor = Color.parseColor("#00FAFAFA");
    private int sweepEndColor = Color.parseColor("#AAFAFAFA");

    private int viewWidth;
    private int viewHeight;

    private int centerX;
    private int centerY;
    private int radius;
    private boolean scanning = false;
    private int rotationAngle = 0;
    private Paint crossPaint;
    private Paint ringPaint;

    public RadarView(Context context) {
        super(context);
        loadAttributes(null, context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, context);
    }

    /**
     * Runs from every constructor, with null attrs for the code-only one so the field defaults
     * stay. The paints are built after the attributes are read because they copy the colors when
     * they are created, so changing a color field afterwards would not reach them. Field
     * initializers such as ringColor run before this body, so its default is in place even though
     * the field is declared further down.
     */
    private void loadAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RadarView);
            fillColor = typedArray.getColor(R.styleable.RadarView_radarFillColor, fillColor);
            haloColor = typedArray.getColor(R.styleable.RadarView_radarHaloColor, haloColor);
            frameColor = typedArray.getColor(R.styleable.RadarView_radarFrameColor, frameColor);
            sweepStartColor = typedArray.getColor(R.styleable.RadarView_radarSweepStartColor, sweepStartColor);
            sweepEndColor = typedArray.getColor(R.styleable.RadarView_radarSweepEndColor, sweepEndColor);
            ringColor = typedArray.getColor(R.styleable.RadarView_radarRingColor, ringColor);

            // Read as a plain integer, so the value is used directly as pixels with no density
            // scaling.
            haloWidth = typedArray.getInteger(R.styleable.RadarView_radarHaloWidth, haloWidth);
            typedArray.recycle();
        }

        viewWidth = context.getResources().getDimensionPixelSize(
                R.dimen.default_radar_width);
        viewHeight = context.getResources().getDimensionPixelSize(
                R.dimen.default_radar_height);
        initPaints();
        // Created here so it exists before the first onDraw, which concatenates it even if
        // scanning never starts.
        rotateMatrix = new Matrix();
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Copying fillPaint carries over anti-aliasing and the FILL style; each color is set after
        // the copy so the two paints keep separate colors.
        haloPaint = new Paint(fillPaint);

        fillPaint.setColor(fillColor);
        haloPaint.setColor(haloColor);
        haloPaint.setStyle(Paint.Style.FILL);

        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepLinePaint.setStrokeWidth(3);
        sweepLinePaint.setColor(ringColor);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        // Left at the default stroke width of 0, which Android draws as a one-pixel hairline.
        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setColor(ringColor);
    }

    public void startScan() {
        scanning = true;
        // Each run of the runnable reposts itself for as long as scanning stays true.
        post(rotateRunnable);
    }

    public void stopScan() {
        // Only clears the flag: a step already queued still runs once, advances 10 degrees and
        // redraws, but does not repost.
        scanning = false;
    }

    /**
     * 旋转图片需要一个matrix
     */
    private Matrix rotateMatrix;
    private int ringColor = Color.parseColor("#33FFFFFF");
    private Paint sweepLinePaint;
    /**
     * Each step adds 10 degrees and reposts after 60 ms, so a full turn takes 36 steps, about 2.2
     * s. The matrix is rebuilt from reset around the current center each time, so after a size
     * change the new pivot applies from the next step.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateMatrix.reset();
            rotationAngle = rotationAngle + 10;
            rotateMatrix.postRotate(rotationAngle, centerX, centerY);
            postInvalidate();

            if (scanning) {
                postDelayed(rotateRunnable, 60);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The halo is drawn first and the disc on top of it, so only a ring haloWidth wide stays
        // visible; with radius 80 and width 10 the halo shows between 80 and 90.
        canvas.drawCircle(centerX, centerY, radius + haloWidth, haloPaint);

        // 绘制底层圆环
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, crossPaint);
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, crossPaint);
        // Inner rings sit at one and two thirds of the radius; integer division turns radius 80
        // into 26 and 53.
        canvas.drawCircle(centerX, centerY, radius / 3, ringPaint);
        canvas.drawCircle(centerX, centerY, radius * 2 / 3, ringPaint);

        // 绘制扫描
        SweepGradient sweepShader = new SweepGradient(centerX, centerY, sweepStartColor, sweepEndColor);
        sweepPaint.setShader(sweepShader);
        // Applied last so only the line and the sweep disc turn; the static parts are already
        // drawn.
        canvas.concat(rotateMatrix);
        canvas.drawLine(centerX, centerY, centerX + radius, centerY, sweepLinePaint);
        canvas.drawCircle(centerX, centerY, radius, sweepPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        Log.d("RadarView", "onSizeChanged: " + w + "," + h);
        // Leaves two halo widths of margin so the halo, drawn haloWidth beyond the radius, fits
        // inside the view: a 200 by 300 view with width 10 gives center (100,150), radius 80 and a
        // halo edge at 90.
        radius = Math.min(w, h) / 2 - haloWidth * 2;
    }
}
