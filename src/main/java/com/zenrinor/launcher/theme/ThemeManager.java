package com.zenrinor.launcher.theme;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * the launcher's themes: the current one (kept by ThemeSettings) and the models of the packages
 * loaded, each loaded again when its installed version changed
 */
public class ThemeManager {

    private final Context context;

    private final ThemeSettings settings;

    private final HashMap<String, BaseThemeModel> models = new HashMap<String, BaseThemeModel>();

    public ThemeManager(Context context, ThemeSettings settings) {
        this.context = context.getApplicationContext();
        this.settings = settings;
    }

    public String getCurrentTheme() {
        return settings.getCurrentThemePackage();
    }

    /**
     * the package's model: an IconPackThemeModel for an icon pack downloaded into the icon pack
     * folder, a ThemeResources otherwise; null when the package can't be read
     */
    public synchronized BaseThemeModel loadTheme(String packageName) {
        BaseThemeModel model = models.get(packageName);
        if (model != null && !model.needsReload()) {
            return model;
        }
        try {
            if (ThemeResourceLoader.isThemeType(context, packageName, "theme_type_icon_pack")) {
                IconPackThemeModel iconPack = new IconPackThemeModel(context, packageName, "theme_type_icon_pack", true);
                iconPack.loadCustomIconMap();
                iconPack.setThumbnails(settings.getThumbnails(packageName));
                model = iconPack;
            } else {
                model = new ThemeResources(context, packageName);
            }
        } catch (IllegalArgumentException e) {
            Log.d("ThemeManager", "loadTheme: cannot read " + packageName);
            return null;
        }
        models.put(packageName, model);
        return model;
    }

    /**
     * makes the package the current theme once its model loads; false when it can't be read
     */
    public boolean applyTheme(String packageName) {
        if (loadTheme(packageName) == null) {
            return false;
        }
        settings.setCurrentThemePackage(packageName);
        Log.d("ThemeManager", "applyTheme: " + packageName);
        return true;
    }
}
