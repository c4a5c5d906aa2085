/*
 * Is a FrameLayout with only the two XML inflation constructors, so it can be inflated from
 * layouts but not built in code from a context alone.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * base of the launcher's full-screen pages
 */
public class InsettableFrameLayout extends FrameLayout {

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
