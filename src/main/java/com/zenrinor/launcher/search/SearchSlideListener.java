/*
 * Touch listener for a scrollable home view that turns a downward drag into a slide of the search
 * page. The state covers one gesture at a time: ACTION_DOWN records the start and clears sliding,
 * and the first qualifying move starts the slide. Later moves report the offset and are consumed,
 * and up or cancel finishes the slide.
 */
package com.zenrinor.launcher.search;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * on the home page: a downward drag that the view can't scroll opens the search page, following
 * the finger (showBySlide, updateTransition), and shows it whole when let go (showFrom)
 */
public class SearchSlideListener implements View.OnTouchListener {

    private final SearchPage searchPage;

    private final int touchSlop;

    /**
     * Where the gesture began. downY is later moved to the point where the slide starts, so
     * offsets count from there and not from the first touch.
     */
    private float downX, downY;

    private boolean sliding;

    public SearchSlideListener(SearchPage searchPage) {
        this.searchPage = searchPage;
        touchSlop = ViewConfiguration.get(searchPage.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The slide starts once per gesture, and only when the drag passes the touch slop
                // downward, is more vertical than horizontal, the view is already at its top, and
                // the page is not shown. For example, with a 16 px slop, dy 20 with dx 5 starts
                // it, but dy 20 with dx 25 does not.
                if (!sliding && dy > touchSlop && dy > Math.abs(dx) && !view.canScrollVertically(-1)
                        && !searchPage.isShown()) {
                    sliding = true;
                    downY = event.getY();
                    // the view lets go of the touch it started
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                    searchPage.showBySlide();
                }
                if (sliding) {
                    searchPage.updateTransition((int) (event.getY() - downY));
                    // Consuming the move keeps the view from scrolling as well.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Hands over the final offset. Events outside a slide return false and reach
                    // the view as usual.
                    searchPage.showFrom((int) (event.getY() - downY));
                    return true;
                }
                break;
        }
        return false;
    }
}
