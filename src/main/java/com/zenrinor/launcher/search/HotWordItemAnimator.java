/*
 * Turns on change animations with a 300 ms duration, so that notifyItemRangeChanged fades the old
 * words into the new ones.
 */
package com.zenrinor.launcher.search;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * cross-fades the hot words when the refresh button changes them
 */
public class HotWordItemAnimator extends DefaultItemAnimator {

    public HotWordItemAnimator() {
        setSupportsChangeAnimations(true);
        setChangeDuration(300);
    }
}
