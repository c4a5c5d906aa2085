/*
 * Touch handling is split between two methods. onInterceptTouchEvent watches gestures headed for
 * children and takes over once a drag turns sideways. onTouchEvent moves the content and, on
 * release, hands the offset to release. Both share downX, downY, tracking, dragging and dragSide,
 * which every ACTION_DOWN resets; tracking records whether the gesture began inside the range
 * view.
 */
package com.zenrinor.launcher.battery.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * the layout a lock screen sits in: a background view with the screen's content over it. The
 * content follows a sideways drag and, let go past a third of the width in the swipe direction,
 * slides out and the listener is told to finish; otherwise it slides back.
 */
public class SwipeBackHelper extends FrameLayout {

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    public interface OnSwipeBackToRightListener {
        /**
         * the content was swiped out in the swipe direction
         */
        void onSwipeBackFinish();

        /**
         * a drag to the right was let go without swiping the content out
         */
        void onSwipeRightFinish();

        /**
         * a drag turned to the right
         */
        void onSwipeRight();

        /**
         * a drag turned to the left
         */
        void onSwipeLeft();
    }

    /**
     * Duration of both the slide-out and the slide-back animation.
     */
    private static final long SLIDE_MILLIS = 200;

    private final View backgroundView;
    /**
     * The platform's minimum distance, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;
    private View contentView;
    private View rangeView;
    /**
     * While false, both touch methods return false and touches pass by this layout.
     */
    private boolean enablePullToBack = true;
    private SwipeDirection swipeDirection = SwipeDirection.LEFT;
    private OnSwipeBackToRightListener listener;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;
    /**
     * the side of the last drag: -1 left, 1 right, 0 none yet
     */
    private int dragSide;

    public SwipeBackHelper(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        backgroundView = new View(context);
        // Added first, so it is drawn beneath the content that setContentView adds later.
        addView(backgroundView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View content) {
        contentView = content;
        // Added with FrameLayout's default params. A second call adds another child, and only the
        // newest is moved by drags.
        addView(content);
    }

    public void setEnablePullToBack(boolean enable) {
        enablePullToBack = enable;
    }

    /**
     * a swipe may start only inside this view; null: anywhere
     */
    public void setRangeView(View view) {
        rangeView = view;
    }

    public void setSwipeDirection(SwipeDirection direction) {
        swipeDirection = direction;
    }

    public void setOnSwipeBackToRightListener(OnSwipeBackToRightListener listener) {
        this.listener = listener;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    private boolean inRange(MotionEvent ev) {
        if (rangeView == null) {
            return true;
        }
        // Both locations are in window coordinates, so the event's local point is shifted by this
        // view's offset minus the range view's. With this view at x 0 and the range at x 100, a
        // touch at x 150 lands at 50 inside the range.
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationInWindow(mine);
        rangeView.getLocationInWindow(its);
        float x = ev.getX() + mine[0] - its[0];
        float y = ev.getY() + mine[1] - its[1];
        return x >= 0 && y >= 0 && x < rangeView.getWidth() && y < rangeView.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack || contentView == null) {
            return false;
        }
        // ACTION_DOWN is never intercepted because dragging was just cleared, so children still
        // receive the press.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            tracking = inRange(ev);
            dragging = false;
            dragSide = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfSideways(ev);
        }
        // Returning true once dragging starts takes the rest of the gesture from the children,
        // which then get ACTION_CANCEL.
        return dragging;
    }

    private void startDragIfSideways(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag starts only in a gesture that began in range, past the touch slop, and more
        // sideways than vertical. With a slop of 16, dx 20 and dy 10 start one; dx 20 and dy 25
        // don't.
        if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullToBack || contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the press; returning false outside the range hands
                // the gesture back to the parent.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                // Repeated here because, once this view handles the gesture itself, moves skip
                // onInterceptTouchEvent.
                startDragIfSideways(ev);
                if (dragging) {
                    float dx = ev.getX() - downX;
                    contentView.setTranslationX(dx);
                    // A dx of exactly 0 counts as left.
                    int side = dx > 0 ? 1 : -1;
                    // Callbacks fire only when the side changes. The first drag move always
                    // changes it from 0, so each drag reports its side at least once.
                    if (side != dragSide && listener != null) {
                        if (side > 0) {
                            listener.onSwipeRight();
                        } else {
                            listener.onSwipeLeft();
                        }
                    }
                    dragSide = side;
                }
                // Moves are consumed even before a drag starts, so this view keeps receiving the
                // gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release(ev.getX() - downX);
                }
                dragging = false;
                tracking = false;
                return true;
        }
        return true;
    }

    private void release(float dx) {
        int sign = swipeDirection == SwipeDirection.LEFT ? -1 : 1;
        // The release must pass a third of the width in the chosen direction: on a 900px view
        // swiping LEFT, dx must be below -300.
        if (dx * sign > getWidth() / 3f) {
            // The listener is told only when the slide-out animation ends, so the content stays
            // visible while it slides.
            contentView.animate().translationX(sign * getWidth()).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSwipeBackFinish();
                    }
                }
            });
        } else {
            contentView.animate().translationX(0).setDuration(SLIDE_MILLIS);
            // Any rightward release that doesn't swipe out reports onSwipeRightFinish, whichever
            // swipe direction is set.
            if (dx > 0 && listener != null) {
                listener.onSwipeRightFinish();
            }
        }
    }
}
