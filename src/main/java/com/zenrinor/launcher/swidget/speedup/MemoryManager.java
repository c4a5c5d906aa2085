/*
 * Wraps ActivityManager. Memory figures come from a fresh MemoryInfo on every call, so nothing is
 * cached. The clean-up kills the background processes of the packages AbcAppFilter would show in
 * its monitor.
 */
package com.zenrinor.launcher.swidget.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.zenrinor.launcher.AbcAppFilter;
import com.zenrinor.launcher.AppFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * the device's RAM and the clean-up that frees it
 */
public class MemoryManager {

    private final ActivityManager activityManager;

    public MemoryManager(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    /**
     * the share of RAM in use, 0 to 100
     */
    public int getRunMemoryPercent() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // Guards the division, so a total of zero or less gives 0.
        if (info.totalMem <= 0) {
            return 0;
        }
        // Used memory is total minus available: 4000 total and 1000 available gives 3000 * 100 /
        // 4000 = 75. Multiplying before dividing keeps the result from truncating to 0, and the
        // long arithmetic keeps byte counts times 100 from overflowing.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    public long getAvailMemory() {
        // In bytes, as ActivityManager reports it.
        return getMemoryInfo().availMem;
    }

    /**
     * kills the background processes of every running app the monitor shows (AbcAppFilter);
     * returns the packages it killed
     */
    public List<String> killBackgroundApps() {
        AppFilter filter = new AbcAppFilter();
        List<String> killed = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // With no process list there is nothing to kill, and an empty list is returned.
        if (processes == null) {
            return killed;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // When a process lists no packages, its process name is used as the package name.
            String[] packages = process.pkgList != null ? process.pkgList : new String[]{process.processName};
            for (String pkg : packages) {
                // killed also serves as a seen set, so a package shared by several processes is
                // asked to be killed and listed only once. The system ends only those of its
                // processes that are in the background.
                if (filter.shouldShowMonitorApp(pkg) && !killed.contains(pkg)) {
                    activityManager.killBackgroundProcesses(pkg);
                    killed.add(pkg);
                }
            }
        }
        Log.d("MemoryManager", "killBackgroundApps: " + killed);
        return killed;
    }
}
