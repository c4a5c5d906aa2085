/*
 * Icon pack variant of ThemeDataManager: the same lists and storage, but with file names prefixed
 * "iconpacks", previews in the icon pack preview folder, and its own singleton field.
 */
package com.zenrinor.launcher.theme.data;

import android.content.Context;

import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.theme.bean.IconPackBean;

/**
 * the online icon packs the user met, kept as ThemeDataManager keeps themes
 */
public class ThemeManager extends ThemeDataManager {

    private static ThemeManager instance;

    private ThemeManager(Context context) {
        super(context, "iconpacks", LauncherConfig.ThemePaths.iconPackPreviewDir);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    /**
     * Same as markDownloaded: moves the pack to the front of the downloaded list and rewrites that
     * file.
     */
    public void addDownloaded(IconPackBean bean) {
        markDownloaded(bean);
    }
}
