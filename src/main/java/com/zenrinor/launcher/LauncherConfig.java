/*
 * Holds fixed folder paths under the external storage root for themes, icon packs, their previews
 * and fonts. They are computed when ThemePaths is first used and then stay fixed for the process.
 * A file name can be appended directly because each path ends with a separator.
 */
package com.zenrinor.launcher;

import android.os.Environment;

public class LauncherConfig {

    /**
     * folders on external storage where themes, icon packs and their previews and fonts are kept;
     * each ends with a separator
     */
    public static class ThemePaths {
        public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/ZenriNor/";
        public static final String THEME_DIR = ROOT_DIR + "themes/";
        public static final String ICON_PACK_DIR = ROOT_DIR + "iconpacks/";
        public static final String themePreviewDir = ROOT_DIR + "previews/themes/";
        public static final String iconPackPreviewDir = ROOT_DIR + "previews/iconpacks/";
        public static final String fontDir = ROOT_DIR + "fonts/";
    }
}
