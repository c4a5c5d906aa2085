/*
 * Loads an icon-pack package into the shared theme model as soon as it is constructed. initialize
 * picks the resource source, extracts the font, copies name, previews and icon map from the
 * IconPackBean that IconPackLoader returns, and then writes a preview file. The preview comes from
 * the pack's first preview resource, or else from a bitmap that IconPackLoader draws and this
 * class encodes as PNG. The full custom icon map is loaded later and only once, through
 * loadCustomIconMap, which also controls canShowPreview.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.loader.IconPackLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Icon pack theme model
 */
public class IconPackThemeModel extends BaseThemeModel implements Serializable {

    /**
     * Bean returned by IconPackLoader. Set in loadThemeInfo and passed back to the loader when
     * custom icons are loaded.
     */
    private IconPackBean iconPackBean;
    /**
     * True once loadCustomIconMap has succeeded. Reported by canShowPreview.
     */
    private boolean customBeanLoaded;

    /**
     * Changes to "preview_type_default" when the preview is drawn instead of read from a pack
     * resource.
     */
    private String previewType = "preview_type_resource";

    private boolean useBaseBean = true;

    public IconPackThemeModel(Context context, String packageName, String themeType, boolean useBaseBean) {
        super(context, packageName, themeType);
        this.useBaseBean = useBaseBean;
        // initialize runs inside the constructor, so an IllegalArgumentException from
        // loadThemeInfo escapes from construction.
        initialize();
    }

    private Bitmap createPreviewBitmap() {
        DisplayMetrics dm = launcherContext.getResources().getDisplayMetrics();
        int size = BitmapUtils.dpToPx(72f, dm);
        // Passes a 72dp size, half the screen width in pixels and 320dp, all converted to pixels
        // with the display metrics.
        return IconPackLoader.createPreviewBitmap(launcherContext, packageName, size, dm.widthPixels / 2, BitmapUtils.dpToPx(320f, dm));
    }

    public void setThumbnails(ArrayList thumbnails) {
        // Needs iconPackBean, which loadThemeInfo sets during construction.
        iconPackBean.thumbnails = thumbnails;
    }

    @Override
    void loadThemeInfo() {
        IconPackBean iconPackBean = IconPackLoader.loadIconPack(launcherContext, packageName, useBaseBean);
        if (iconPackBean == null) {
            // A null bean from the loader is rejected here, which aborts the constructor.
            throw new IllegalArgumentException();
        } else {
            this.iconPackBean = iconPackBean;
            this.themePreviews = iconPackBean.themePreviews;
            this.themeTitle = iconPackBean.themeName;
            // Replaces the map the base class created, so icon lookups use the bean's map.
            this.iconResourceMap = iconPackBean.customIconResourceMap;
        }
    }

    @Override
    public void initialize() {
        // The launcher's own package uses the launcher's resources directly, and no version or
        // font is recorded for it.
        if (packageName.equals(launcherContext.getPackageName())) {
            themeContext = launcherContext;
            themeResources = themeContext.getResources();
        } else {
            PackageInfo packageInfo = BitmapUtils.getPackageInfo(launcherContext, getPackageName());
            // An installed package supplies the versionCode that needsReload compares. A package
            // that is not installed is loaded by type only if it is an icon pack. Otherwise
            // themeResources stays unset, and extractFont skips when it is null.
            if (packageInfo != null) {
                this.themeVersion = packageInfo.versionCode;
                themeResources = ThemeResourceLoader.loadResources(launcherContext, packageInfo.applicationInfo);
            } else {
                if (ThemeResourceLoader.isThemeType(launcherContext, getPackageName(), "theme_type_icon_pack")) {
                    this.themeResources = ThemeResourceLoader.loadResourcesForType(launcherContext, this.packageName, "theme_type_icon_pack");
                    isIconPack = true;
                }
            }
            extractFont();
        }
        // Order matters: loadThemeInfo fills themePreviews, which generatePreview then reads.
        loadThemeInfo();
        generatePreview();
    }


    @Override
    protected boolean generatePreview() {
        // Unlike the base version, this always writes to the icon-pack preview folder, and it can
        // draw a preview when the pack has none.
        if (previewPath == null) {
            String folder = LauncherConfig.ThemePaths.iconPackPreviewDir;
            int resId = 0;
            if (themePreviews != null) {
                if (themePreviews.size() > 0) {
                    resId = themePreviews.get(0);
                }
            }
            InputStream inputStream = null;
            if (resId > 0) {
                inputStream = themeResources.openRawResource(resId);
            } else {
                Bitmap bitmap = createPreviewBitmap();
                if (bitmap == null) {
                    return false;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                inputStream = new ByteArrayInputStream(baos.toByteArray());
                // The type is set before the file is written, so it stays "default" even if the
                // write below fails.
                previewType = "preview_type_default";
            }
            if (inputStream != null) {
                FileOutputStream fileOutputStream = null;
                boolean ret = false;
                try {
                    byte[] buffer = new byte[1024];
                    File folderFile = new File(folder);
                    if (!folderFile.exists()) folderFile.mkdirs();
                    File destFile = new File(folderFile, getPackageName() + "_preview");
                    fileOutputStream = new FileOutputStream(destFile);
                    int size = 0;
                    while ((size = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, size);
                    }
                    // Set only after the full copy, so a failure leaves previewPath null for a
                    // later retry.
                    previewPath = destFile.getPath();
                    ret = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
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

    @Override
    public float getIconScale() {
        float result = 1f;
        if (iconPackBean != null) {
            final String factor = iconPackBean.factorStr;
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
        }
        return result;
    }

    @Override
    public boolean canShowPreview() {
        return customBeanLoaded;
    }

    /**
     * Loads custom icons at most once: success swaps in the new icon map and sets the flag, so
     * later calls return true without reloading. A null bean returns false and leaves the flag
     * clear, so the load can be retried.
     */
    public boolean loadCustomIconMap() {
        if (!customBeanLoaded) {
            IconPackBean iconPackBean = IconPackLoader.loadCustomIcons(launcherContext, packageName, this.iconPackBean);
            if (iconPackBean == null) {
                return false;
            } else {
                this.iconResourceMap = iconPackBean.customIconResourceMap;
                customBeanLoaded = true;
            }
        }
        return true;
    }

    public ArrayList<Integer> getThemePreviews() {
        return themePreviews;
    }

    public IconPackBean getIconPackBean() {
        return iconPackBean;
    }

    public String getPreviewType() {
        return previewType;
    }
}
