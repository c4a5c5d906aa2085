/*
 * Takes the height from the display metrics of the given context's resources.
 */
package com.zenrinor.launcher.simplelocker.utils;

import android.content.Context;

public class LockerUtils {

    /**
     * in pixels
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
