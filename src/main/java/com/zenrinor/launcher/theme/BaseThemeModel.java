/*
 * Wraps one theme or icon-pack package and gives the launcher that package's drawables, strings,
 * icon mappings, font and preview image. Lookups go through themeResources, which subclasses fill
 * in from initialize, and fall back to the launcher's own resources where asked. Per-component
 * icons come from iconResourceMap or customIconAssetMap, keyed by the flattened ComponentName.
 * Title, app name and preview path are computed on first use and cached. The installed versionCode
 * is compared with the loaded one to decide when a reload is due.
 */
package com.zenrinor.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.theme.loader.AssetIconLoader;
import com.zenrinor.launcher.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseThemeModel implements Serializable {

    /**
     * The launcher's own context, used for package lookups and for fallback resources.
     */
    Context launcherContext;

    public String packageName;

    /**
     * Context of the theme package. Subclasses set it, and release clears it.
     */
    Context themeContext;

    /**
     * Resources of the theme package. Every by-name lookup in this class goes through it, so
     * subclasses must set it before those methods run.
     */
    Resources themeResources;

    /**
     * versionCode captured when the theme was loaded. needsReload compares it with the currently
     * installed one.
     */
    int themeVersion;

    boolean isIconPack = false;

    /**
     * Maps a flattened ComponentName to a drawable resource id in themeResources.
     */
    HashMap<String, Integer> iconResourceMap = new HashMap<String, Integer>();

    /**
     * Maps a flattened ComponentName to an asset path inside the theme package.
     */
    HashMap<String, String> customIconAssetMap = new HashMap<String, String>();

    String themeTitle;

    String appName;

    /**
     * Resource ids of preview images. Only the first entry is used for the generated preview.
     */
    ArrayList<Integer> themePreviews = null;

    Integer defaultValue = 0;

    /**
     * Cached file path of the written preview. Null until generatePreview succeeds.
     */
    String previewPath = null;

    String themeType = null;

    public BaseThemeModel(Context context, String packageName, String themeType) {
        this.launcherContext = context;
        this.packageName = packageName;
        this.themeType = themeType;
    }

    /**
     * Falls back to 1 when the package cannot be found or the lookup throws, so a missing package
     * counts as version 1.
     */
    private int getInstalledVersion() {
        int installedVersion = 1;
        try {
            installedVersion = launcherContext.getPackageManager().getPackageInfo(getThemePackage(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedVersion;
    }

    /**
     * Returns -1 for unmapped components, and getIconDrawable treats that as "no themed icon".
     */
    public int getIconResourceId(ComponentName component) {
        if (iconResourceMap.containsKey(component.flattenToString())) {
            return iconResourceMap.get(component.flattenToString());
        }
        return -1;
    }

    public int getThemeResourceId(String resourceName, String typeName) {
        return themeResources.getIdentifier(resourceName, typeName, packageName);
    }

    public Drawable loadDrawable(int resId) {
        // getIdentifier yields 0 for unknown names, so both 0 and -1 give null here instead of a
        // failed resource load.
        return resId > 0 ? themeResources.getDrawable(resId) : null;
    }

    public Drawable loadScaledDrawable(int resId, int width, int height) {
        Drawable drawable = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode only reads the image size, with no pixel memory, so a zero target
            // dimension can be derived from the aspect ratio.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(themeResources, resId, opt);
            // Example: for a 200x100 image with width 0 and height 50, width becomes 200/100*50 =
            // 100. If both are 0, neither is derived.
            if (width == 0 && height != 0) {
                width = (int) (opt.outWidth * 1.0f / opt.outHeight * height);
            }
            if (height == 0 && width != 0) {
                height = (int) (opt.outHeight * 1.0f / opt.outWidth * width);
            }
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(themeResources, resId, width, height);
            drawable = new BitmapDrawable(themeResources, bitmap);
        } catch (Exception e) {
            Log.d("BaseThemeModel", "Fail call getDrawable func:" + e.getMessage());
        }
        return drawable;
    }

    public Drawable loadDrawableByName(String name, boolean autoResolve) {
        int resId = this.getThemeResourceIdByType(name, "drawable");
        Drawable drawable = loadDrawable(resId);
        // When autoResolve is set and the theme lacks the drawable, the launcher's own drawable of
        // the same name is tried.
        if (autoResolve && drawable == null) {
            drawable = getAppDrawable(name);
        }
        return drawable;
    }

    public String getStringByName(String name) {
        String retString = null;
        int id = themeResources.getIdentifier(name, "string", this.getPackageName());
        // getIdentifier returns 0 when the string does not exist in the theme, and the result is
        // then null.
        if (id != 0) {
            retString = themeResources.getString(id);
        }
        return retString;
    }

    public boolean needsReload() {
        Log.d("BaseThemeModel", String.format("apply theme, old verions:%d, new version:%d", themeVersion, getInstalledVersion()));
        // Common themes never ask for a reload. Other themes reload when the installed versionCode
        // differs from the loaded one.
        if (!isCommonTheme()) {
            return (getInstalledVersion() != themeVersion);
        }
        return false;
    }

    public int getThemeResourceIdByType(String resourceName, String typeName) {
        return themeResources.getIdentifier(resourceName, typeName, this.getPackageName());
    }

    public Drawable getIconDrawable(ComponentName componentName) {
        int resId = getIconResourceId(componentName);
        if (resId < 0) {
            return null;
        }
        return loadDrawable(resId);
    }

    public Drawable getAppDrawable(String name) {
        int resId = this.getAppResourceId(name, "drawable");
        return resId > 0 ? launcherContext.getResources().getDrawable(resId) : null;
    }

    abstract void loadThemeInfo();


    public int getAppResourceId(String resourceName, String typeName) {
        return launcherContext.getResources().getIdentifier(resourceName, typeName, launcherContext.getPackageName());
    }

    /**
     * The asset path is loaded against the theme context, so it is resolved inside the theme
     * package's assets.
     */
    public Drawable getCustomIconDrawable(ComponentName componentName) {
        Drawable drawable = null;
        if (customIconAssetMap.containsKey(componentName.flattenToString())) {
            String path = customIconAssetMap.get(componentName.flattenToString());
            Log.d("BaseThemeModel", "getCustomIconDrawableFromAssets: " + path);
            drawable = AssetIconLoader.loadDrawable(getThemeContext(), path);
        }
        return drawable;
    }

    /**
     * Only the theme context is dropped; themeResources and the cached maps stay set.
     */
    public void release() throws Exception {
        themeContext = null;
    }

    public void initialize() throws Exception {

    }

    public void extractFont() {
        // Copies the theme's raw "theme_font" resource into the font directory as <package>.ttf,
        // which getFontPath later looks up.
        if (themeResources != null) {
            int resId = themeResources.getIdentifier("theme_font", "raw", this.getPackageName());
            if (resId > 0) {
                FileUtils.writeToFile(themeResources.openRawResource(resId), LauncherConfig.ThemePaths.fontDir, getPackageName() + ".ttf");
            }
        }
    }

    public String getFontPath() {
        return getFontPath(this.getPackageName());
    }

    /**
     * the package's font file as extractFont writes it, or null
     */
    public static String getFontPath(String packageName) {
        String font = LauncherConfig.ThemePaths.fontDir + packageName + ".ttf";
        if (!(new File(font)).exists()) font = null;
        return font;
    }


    /**
     * Returns true at once when a preview path is already cached. Otherwise it copies one preview
     * resource to <folder>/<package>_preview and returns whether that worked.
     */
    protected boolean generatePreview() {
        if (previewPath == null) {
            String folder = LauncherConfig.ThemePaths.themePreviewDir;
            int resId = 0;
            // Themes of type "our_theme" use "theme_cover" and fall back to "theme_preview_1",
            // both in the theme preview folder. Other types use the first themePreviews id, placed
            // in the icon-pack preview folder.
            if ("our_theme".equals(themeType)) {
                resId = getThemeResourceIdByType("theme_cover", "drawable");
                if (resId <= 0) {
                    resId = getThemeResourceIdByType("theme_preview_1", "drawable");
                }
            } else {
                if (themePreviews != null) {
                    if (themePreviews.size() > 0) {
                        resId = themePreviews.get(0);
                        folder = LauncherConfig.ThemePaths.iconPackPreviewDir;
                    }
                }
            }
            if (resId > 0) {
                InputStream is = themeResources.openRawResource(resId);
                FileOutputStream fileOutputStream = null;
                boolean ret = false;
                try {
                    byte[] buffer = new byte[1024];
                    File folderFile = new File(folder);
                    if (!folderFile.exists()) folderFile.mkdirs();
                    File destFile = new File(folderFile, getPackageName() + "_preview");
                    fileOutputStream = new FileOutputStream(destFile);
                    int size = 0;
                    // Copies the raw bytes in 1024-byte chunks. previewPath is set only after the
                    // whole copy, so a failed copy leaves it null and a later call retries.
                    while ((size = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, size);
                    }
                    previewPath = destFile.getPath();
                    ret = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed here on success and on failure, and close errors are
                    // only printed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return ret;
            }
            return false;
        }
        return true;
    }

    public String getTitle() {
        // Cached after the first non-null result. The launcher's own package reads "theme_title"
        // and other packages read "title".
        if (themeTitle == null) {
            if (packageName.equals(launcherContext.getPackageName())) {
                themeTitle = getStringByName("theme_title");
            } else {
                themeTitle = getStringByName("title");
            }
        }
        return themeTitle;
    }

    public String getAppName() {
        if (appName == null) {
            appName = getStringByName("app_name_des");
        }
        return appName;
    }

    public boolean isEncrypted() {
        String encrypted = getStringByName("res_encrypt");
        // A missing, empty or "0" res_encrypt string means not encrypted. Any other value means
        // encrypted.
        if (TextUtils.isEmpty(encrypted) || "0".equals(encrypted)) {
            return false;
        }
        return true;
    }

    /**
     * Reads "theme_scale" and keeps it only if it lies strictly between 0 and 1. For example,
     * "0.8" gives 0.8, while "1.2" or an unparsable value gives 1.
     */
    public float getIconScale() {
        float result = 1f;
        String factor = getStringByName("theme_scale");
        if (factor != null) {
            try {
                float scale = Float.parseFloat(factor);
                boolean isLegalScale = scale > 0 && scale < 1f;
                if (isLegalScale) {
                    result = scale;
                }

            } catch (Exception e) {
                // unparsable value: keep the default scale
            }

        }
        return result;
    }

    /**
     * Same rule as getIconScale but with a 0.9 default and ceiling. For example, "0.5" gives 0.5,
     * while "0.95" gives 0.9.
     */
    public float getFolderBackgroundScale() {
        final float kMax = 0.9f;
        float result = kMax;
        String factor = getStringByName("theme_folder_background_scale");
        if (factor != null) {
            try {
                float scale = Float.parseFloat(factor);
                boolean isLegalScale = scale > 0 && scale < kMax;
                if (isLegalScale) {
                    result = scale;
                }

            } catch (Exception e) {
                // unparsable value: keep the default scale
            }

        }
        return result;
    }

    public int getWallpaperId() {
        return getThemeResourceIdByType("wallpaper_1", "drawable");
    }

    public String getThemePackage() {
        return getPackageName();
    }

    public Context getThemeContext() {
        return themeContext;
    }

    public Resources getThemeResources() {
        return themeResources;
    }

    /**
     * A NameNotFoundException leaves the result true, so an uninstalled package reports not
     * installed.
     */
    public boolean isNotInstalled() {
        boolean notInstalled = true;
        try {
            PackageInfo packageInfo = launcherContext.getPackageManager().getPackageInfo(getThemePackage(), 0);
            if (packageInfo != null) {
                notInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return notInstalled;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isCommonTheme() {
        return ThemeResourceLoader.isThemeType(launcherContext, this.getPackageName(), "theme_type_common");
    }

    public String getPreviewPath() {
        // Generates the preview on first use. The result stays null if generation fails.
        if (previewPath == null) {
            generatePreview();
        }
        return previewPath;
    }

    // icon packs report whether their custom icons have been loaded
    public boolean canShowPreview() {
        return true;
    }
}
