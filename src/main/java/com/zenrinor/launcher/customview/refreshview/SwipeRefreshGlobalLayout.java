/*
 * A SwipeRefreshLayout that keeps only the two standard view constructors and adds no behaviour,
 * so layouts can name it directly.
 */
package com.zenrinor.launcher.customview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * the pull-to-refresh layout around a whole detail screen
 */
public class SwipeRefreshGlobalLayout extends SwipeRefreshLayout {

    public SwipeRefreshGlobalLayout(Context context) {
        super(context);
    }

    public SwipeRefreshGlobalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
