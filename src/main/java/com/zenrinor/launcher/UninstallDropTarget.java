/*
 * Asks the package manager for the app's ApplicationInfo and pairs the app's component with a
 * flags value. System apps keep flags 0. A package the manager doesn't know also keeps 0, and that
 * failure is only logged.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

/**
 * what the uninstall of an app needs to know
 */
public class UninstallDropTarget {

    /**
     * the app's component, and flags with bit 1 set when the app may be uninstalled (not a system
     * app)
     */
    public static Pair<ComponentName, Integer> getComponentAndFlags(AppInfo appInfo) {
        // Starts at 0, so any path that doesn't reach the FLAG_SYSTEM test leaves the app marked
        // as not removable.
        int flags = 0;
        try {
            ApplicationInfo info = AppConstants.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(appInfo.packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                flags = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("UninstallDropTarget", "getComponentAndFlags: " + e.getMessage());
        }
        return Pair.create(appInfo.componentName, flags);
    }
}
