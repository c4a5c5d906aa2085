/*
 * Answers the model's per-app questions: whether to list an app, show its widgets and shortcuts,
 * or include it in the monitor tools; every check here returns true.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;

/**
 * decides which apps the launcher lists; the model asks it for every launcher activity
 */
public class AppFilter {

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }

    public boolean shouldShowWidgetsAndShortcut(ComponentName componentName) {
        return true;
    }

    public boolean shouldShowMonitorApp(String pkgName) {
        return true;
    }
}
