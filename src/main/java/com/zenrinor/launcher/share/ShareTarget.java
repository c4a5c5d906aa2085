/*
 * Holds a share destination: a label and icon for display, plus package and class names visible
 * only within the package for building the send intent. All four are null for an empty target.
 */
package com.zenrinor.launcher.share;

import android.graphics.drawable.Drawable;

/**
 * an app activity that takes shared images; an empty one (no activity) stands for a free slot
 */
public class ShareTarget {

    private final CharSequence label;
    private final Drawable icon;
    final String packageName;
    final String className;

    ShareTarget(CharSequence label, Drawable icon, String packageName, String className) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.className = className;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }
}
