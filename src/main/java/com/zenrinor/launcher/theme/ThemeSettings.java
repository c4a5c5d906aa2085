package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrinor.launcher.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * the launcher's theme settings in its prefs: the current theme's package (the launcher's own
 * until one is applied) and the remote thumbnails of downloaded packs
 */
public class ThemeSettings {

    private final Context context;

    public ThemeSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE);
    }

    public String getCurrentThemePackage() {
        return prefs().getString("current_theme_package", context.getPackageName());
    }

    public void setCurrentThemePackage(String packageName) {
        prefs().edit().putString("current_theme_package", packageName).apply();
    }

    public void saveThumbnails(String packageName, ArrayList<String> thumbnails) {
        JSONArray array = new JSONArray();
        if (thumbnails != null) {
            for (String url : thumbnails) {
                array.put(url);
            }
        }
        prefs().edit().putString("thumbnails_" + packageName, array.toString()).apply();
    }

    /**
     * the thumbnails saved for the package, or null
     */
    public ArrayList<String> getThumbnails(String packageName) {
        String json = prefs().getString("thumbnails_" + packageName, null);
        if (json == null) {
            return null;
        }
        ArrayList<String> thumbnails = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                thumbnails.add(array.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return thumbnails;
    }
}
