/*
 * Hides one theme package from the app list and from app monitoring, and shows every widget and
 * shortcut.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;

public class AbcAppFilter extends AppFilter {
    @Override
    public boolean shouldShowApp(ComponentName app) {
        // A null component counts as shown rather than failing.
        if (app == null) {
            return true;
        }

        if (app.getPackageName().equals("com.zenrinor.theme.clash_of_kings")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean shouldShowWidgetsAndShortcut(
            ComponentName componentName) {
        return true;
    }


    @Override
    public boolean shouldShowMonitorApp(String pkgName) {
        // A null package name is treated the same way and shown.
        if (pkgName == null) {
            return true;
        }

        if (pkgName.equals("com.zenrinor.theme.clash_of_kings")) {
            return false;
        }
        return true;
    }
}
