package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.loader.IconPackLoader;

import java.util.ArrayList;

/**
 * a theme package (the launcher's own, installed, or downloaded into the theme folder): its
 * wallpapers (drawables wallpaper_1, wallpaper_2, ...) and, when it has an appfilter, its icons
 */
public class ThemeResources extends BaseThemeModel {

    private ArrayList<Integer> wallpaperIds = new ArrayList<Integer>();

    /**
     * throws IllegalArgumentException when the package can't be read
     */
    public ThemeResources(Context context, String packageName) {
        super(context, packageName, "our_theme");
        initialize();
    }

    @Override
    public void initialize() {
        themeResources = ThemeResourceLoader.getResources(launcherContext, packageName, "theme_type_common");
        if (themeResources == null) {
            throw new IllegalArgumentException("no theme " + packageName);
        }
        if (packageName.equals(launcherContext.getPackageName())) {
            themeContext = launcherContext;
        } else {
            PackageInfo info = BitmapUtils.getPackageInfo(launcherContext, packageName);
            if (info != null) {
                themeVersion = info.versionCode;
            }
            extractFont();
        }
        loadThemeInfo();
    }

    @Override
    void loadThemeInfo() {
        wallpaperIds.clear();
        for (int i = 1; ; i++) {
            int id = getThemeResourceIdByType("wallpaper_" + i, "drawable");
            if (id <= 0) {
                break;
            }
            wallpaperIds.add(id);
        }
        IconPackBean icons = IconPackLoader.loadCustomIcons(themeResources, packageName, new IconPackBean());
        if (icons != null) {
            iconResourceMap = icons.customIconResourceMap;
        }
    }

    public ArrayList<Integer> getWallpaperIds() {
        return wallpaperIds;
    }
}
