/*
 * A ViewPager for the detail screens' previews that adds no behaviour; the AttributeSet
 * constructor lets it be inflated from XML layouts.
 */
package com.zenrinor.launcher.theme.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * the detail screens' preview pager
 */
public class ThemeViewPager extends ViewPager {

    public ThemeViewPager(Context context) {
        super(context);
    }

    public ThemeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
