/*
 * Queries the package manager for every MAIN and LAUNCHER activity and keeps the ones the app
 * filter allows. Each becomes an AppInfo with its own launch intent and a square icon bitmap at
 * the requested size. The icon comes from the current theme when the theme maps the component, and
 * from the app itself otherwise. The list is sorted by title and then swapped in whole, so
 * getAppInfoList returns either the previous list or the finished new one. The theme manager comes
 * from AppConstants for this context.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.Log;

import com.zenrinor.launcher.theme.BaseThemeModel;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.user.UserHandleWrapper;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * loads the launcher activities of the installed apps, leaving out what the app filter hides, each
 * with the current theme's icon where the theme maps one
 */
public class LauncherModel {

    private final Context context;

    private final AppFilter appFilter;

    private AppInfoList appInfoList = new AppInfoList();

    public LauncherModel(Context context, AppFilter appFilter) {
        this.context = context.getApplicationContext();
        this.appFilter = appFilter;
    }

    public void loadApps(int iconSize) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);

        AppInfoList list = new AppInfoList();
        // every app is tagged with this process's own user; apps of other profiles are not queried
        // here.
        UserHandleWrapper user = new UserHandleWrapper(Process.myUserHandle());
        ThemeManager themeManager = AppConstants.getInstance(context).getThemeManager();
        // with a null theme, every icon falls back to the app's own.
        BaseThemeModel theme = themeManager.loadTheme(themeManager.getCurrentTheme());
        for (ResolveInfo resolveInfo : activities) {
            ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
            if (!appFilter.shouldShowApp(component)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.componentName = component;
            info.packageName = component.getPackageName();
            info.title = resolveInfo.loadLabel(pm);
            // a fresh explicit intent with NEW_TASK, so it can be started from a context that is
            // not an activity.
            info.intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(component)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Drawable icon = theme == null ? null : theme.getIconDrawable(component);
            info.iconBitmap = BitmapUtils.createIconBitmap(icon != null ? icon : resolveInfo.loadIcon(pm), iconSize);
            info.user = user;
            // excluded is the inverse of the monitor check; the base filter answers true, so with
            // it no app is excluded.
            info.excluded = !appFilter.shouldShowMonitorApp(info.packageName);
            list.apps.add(info);
        }
        // Collator orders titles by the default locale's rules instead of by char code;
        // String.valueOf turns a null title into the text null instead of failing.
        final Collator collator = Collator.getInstance();
        Collections.sort(list.apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return collator.compare(String.valueOf(a.title), String.valueOf(b.title));
            }
        });
        // the new list replaces the old one only after it is sorted; code holding the old list
        // keeps an unchanged copy.
        appInfoList = list;
        Log.d("LauncherModel", "loadApps: " + list.apps.size());
    }

    public AppInfoList getAppInfoList() {
        return appInfoList;
    }
}
