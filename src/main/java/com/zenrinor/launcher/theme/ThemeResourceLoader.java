package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.LauncherConfig;

import java.io.File;

/**
 * the resources of a theme or icon pack package: installed, or downloaded as <package>.apk into
 * the folder of its type ("theme_type_icon_pack": the icon pack folder, others: the theme folder)
 */
public class ThemeResourceLoader {

    static File getApkFile(String packageName, String type) {
        String dir = "theme_type_icon_pack".equals(type) ? LauncherConfig.ThemePaths.ICON_PACK_DIR
                : LauncherConfig.ThemePaths.THEME_DIR;
        return new File(dir, new File(packageName).getName() + ".apk");
    }

    /**
     * whether a downloaded apk of the package is in the folder of that type
     */
    public static boolean isThemeType(Context context, String packageName, String type) {
        return getApkFile(packageName, type).isFile();
    }

    public static Resources loadResources(Context context, ApplicationInfo info) {
        try {
            return context.getPackageManager().getResourcesForApplication(info);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("ThemeResourceLoader", "loadResources: " + e.getMessage());
            return null;
        }
    }

    /**
     * the resources of the package's downloaded apk in the folder of that type, or null
     */
    public static Resources loadResourcesForType(Context context, String packageName, String type) {
        String path = getApkFile(packageName, type).getPath();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return loadResources(context, info.applicationInfo);
    }

    /**
     * the launcher's own resources for its own package, else the installed package's, else those
     * of its downloaded apk of that type; null when there is none
     */
    public static Resources getResources(Context context, String packageName, String type) {
        if (packageName.equals(context.getPackageName())) {
            return context.getResources();
        }
        PackageInfo info = BitmapUtils.getPackageInfo(context, packageName);
        if (info != null) {
            return loadResources(context, info.applicationInfo);
        }
        return isThemeType(context, packageName, type) ? loadResourcesForType(context, packageName, type) : null;
    }
}
