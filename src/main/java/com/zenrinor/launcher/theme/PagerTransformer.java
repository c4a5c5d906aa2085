package com.zenrinor.launcher.theme;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * shrinks the preview pages beside the centred one, down to 85%
 */
public class PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(0.85f, 1f - Math.abs(position) * 0.15f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
