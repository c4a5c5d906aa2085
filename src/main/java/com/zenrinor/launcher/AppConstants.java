/*
 * Holds one process-wide object for the application context. It owns the app model, which is built
 * with the launcher's app filter, and it makes the theme settings and theme manager from that
 * context on first use. The launcher activity registers itself through setLauncher in onCreate and
 * clears it in onDestroy, so getLauncher is null before the first launcher starts and after it
 * ends. getInstance(Context) must have run once before the no-argument getInstance returns
 * anything but null. The theme manager is built from getThemeSettings, so both share one settings
 * object.
 */
package com.zenrinor.launcher;

import android.content.Context;

import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeSettings;

/**
 * the app's singleton: the application context, the app model and the running launcher
 */
public class AppConstants {

    private static final String PREFS_NAME = "com.zenrinor.launcher.prefs";

    private static AppConstants instance;

    private final Context context;

    private final LauncherModel model;

    private Launcher launcher;

    private ThemeSettings themeSettings;

    private ThemeManager themeManager;

    private AppConstants(Context context) {
        // keeping the application context rather than the caller's means an activity passed in is
        // not held by the static instance.
        this.context = context.getApplicationContext();
        model = new LauncherModel(this.context, new AbcAppFilter());
    }

    /**
     * the instance of the context's application, made on first use
     */
    public static synchronized AppConstants getInstance(Context context) {
        // a different application context replaces the instance with a fresh model, dropping the
        // launcher, theme settings and theme manager the old one held.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppConstants(context);
        }
        return instance;
    }

    /**
     * the instance AbcApplication created when the app started
     */
    public static AppConstants getInstance() {
        return instance;
    }

    public static String getPrefsName() {
        return PREFS_NAME;
    }

    public Context getContext() {
        return context;
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    LauncherModel getModel() {
        return model;
    }

    /**
     * renders the apps' icons again at the size the icon layout settings now give
     */
    public void reloadIconLayout() {
        // a fresh DeviceProfile reads the current icon layout state, so the icon size follows the
        // settings; the running launcher's own profile is not changed here.
        model.loadApps(new DeviceProfile(context).iconSizePx);
    }

    public synchronized ThemeSettings getThemeSettings() {
        if (themeSettings == null) {
            themeSettings = new ThemeSettings(context);
        }
        return themeSettings;
    }

    public synchronized ThemeManager getThemeManager() {
        if (themeManager == null) {
            // getThemeSettings takes the same re-entrant lock, so the manager is given the one
            // shared settings object.
            themeManager = new ThemeManager(context, getThemeSettings());
        }
        return themeManager;
    }

    public AppInfoList getAllApps() {
        return model.getAppInfoList();
    }
}
