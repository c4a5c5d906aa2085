package com.zenrinor.launcher.swidget.switchwallpaper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.theme.clash_of_kings.R;

/**
 * the shuffle-wallpaper widget of the home page: shuffle (a random wallpaper of the wallpaper
 * service), undo (the wallpaper before it) and keep (into the favourites); the shuffle icon turns
 * while a wallpaper loads, and a failure shows its text
 */
public class SwitchWallPaperLayout extends LinearLayout
        implements SwitchWallpaperManager.RandomWallpaperCallback, View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private View shuffleView;

    private TextView statusView;

    private View keepView;

    private ObjectAnimator animator;

    private boolean animating;

    public SwitchWallPaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.swidget_switch_wallpaper_layout, this);
        shuffleView = findViewById(R.id.switch_wallpaper_shuffle);
        statusView = (TextView) findViewById(R.id.switch_wallpaper_status);
        shuffleView.setOnClickListener(this);
        findViewById(R.id.switch_wallpaper_undo).setOnClickListener(this);
        keepView = findViewById(R.id.switch_wallpaper_keep);
        keepView.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SwitchWallpaperManager.getInstance().setWallpaperListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SwitchWallpaperManager.getInstance().setWallpaperListener(null);
        SwitchWallpaperManager.getInstance().cancelLastRequest();
        stopAnimation();
    }

    @Override
    public void onClick(View view) {
        SwitchWallpaperManager manager = SwitchWallpaperManager.getInstance();
        int id = view.getId();
        if (id == R.id.switch_wallpaper_shuffle) {
            if (animating || manager.isWallpaperSwitching()) {
                return;
            }
            statusView.setText(null);
            startAnimation();
            manager.updateWallpaper();
        } else if (id == R.id.switch_wallpaper_undo) {
            // the undone wallpaper is not kept: Keep is off until the next successful shuffle
            keepView.setEnabled(false);
            manager.changeBack();
        } else if (id == R.id.switch_wallpaper_keep) {
            manager.saveWallpaperToLocal();
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    private void startAnimation() {
        animating = true;
        animator = ObjectAnimator.ofFloat(shuffleView, View.ROTATION, 0f, 360f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    private void stopAnimation() {
        animating = false;
        if (animator != null) {
            animator.cancel();
            shuffleView.setRotation(0f);
        }
    }

    /**
     * called on the thread that applied the wallpaper; from then on there is a wallpaper to keep
     */
    @Override
    public void onChangeSuccess(boolean isRecycle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopAnimation();
                keepView.setEnabled(true);
            }
        });
    }

    @Override
    public void onChangeFailed(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopAnimation();
                // the manager may already hold the failed wallpaper: Keep is off until the next successful shuffle
                keepView.setEnabled(false);
                statusView.setText(error);
            }
        });
    }
}
