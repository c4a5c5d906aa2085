/*
 * Base for screens wrapped in a SwipeBackHelper. onCreate builds the helper, inflates the subclass
 * layout into it, makes the helper the window content, then calls initViews. Subclass views can be
 * found in initViews, and the helper and background view exist only after super.onCreate.
 */
package com.zenrinor.launcher.battery.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * a screen that sits in a SwipeBackHelper: its layout (getLayoutId) is the helper's content, and
 * a screen that is the helper's listener is registered as it
 */
public abstract class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        // The helper is passed as parent only for layout params; attachToRoot is false because the
        // helper's setContentView adds the view itself.
        swipeBackHelper.setContentView(getLayoutInflater().inflate(getLayoutId(), swipeBackHelper, false));
        setContentView(swipeBackHelper);
        // A subclass becomes the swipe listener just by implementing the interface; otherwise
        // swipes still move the content but no callback fires.
        if (this instanceof SwipeBackHelper.OnSwipeBackToRightListener) {
            swipeBackHelper.setOnSwipeBackToRightListener((SwipeBackHelper.OnSwipeBackToRightListener) this);
        }
        initViews();
    }

    public abstract int getLayoutId();

    /**
     * sets the screen up once its layout is in place
     */
    public abstract void initViews();

    public SwipeBackHelper getSwipeBackHelper() {
        return swipeBackHelper;
    }

    public View getBackgroundView() {
        return swipeBackHelper.getBackgroundView();
    }

    public void setSwipeDirection(SwipeBackHelper.SwipeDirection direction) {
        swipeBackHelper.setSwipeDirection(direction);
    }
}
