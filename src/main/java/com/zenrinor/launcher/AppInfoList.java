/*
 * Wraps the model's sorted app list; findByComponent walks it linearly and returns the first app
 * whose component is equal, or null.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;

import java.util.ArrayList;

/**
 * the apps the model loaded, in title order
 */
public class AppInfoList {

    public ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    public AppInfo findByComponent(ComponentName componentName) {
        for (AppInfo info : apps) {
            if (info.componentName.equals(componentName)) {
                return info;
            }
        }
        return null;
    }
}
