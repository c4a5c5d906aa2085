/*
 * Supplies the current theme's Typeface and applies it to view trees. The singleton keeps the path
 * it last loaded and the Typeface made from it, reloading only when the theme's font path changes.
 * applyFont walks a view hierarchy and sets the face on every TextView, leaving views as they are
 * when the theme has no font.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.theme.BaseThemeModel;

/**
 * the current theme's font for the launcher's pages; without one, views keep their default
 */
public class FontManager {

    private static FontManager instance;

    private final Context context;

    /**
     * Set before loading is tried, so a path that fails to load is not retried until the theme's
     * path changes, and typeface stays null meanwhile.
     */
    private String loadedPath;

    private Typeface typeface;

    private FontManager(Context context) {
        this.context = context;
    }

    public static synchronized FontManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Holds only the application context; a different one replaces the instance and drops the
        // loaded typeface.
        if (instance == null || instance.context != app) {
            instance = new FontManager(app);
        }
        return instance;
    }

    /**
     * the current theme's typeface, or null when the theme has no font file
     */
    public Typeface getTypeface() {
        String path = getFontPath();
        if (path == null) {
            return null;
        }
        if (!path.equals(loadedPath)) {
            loadedPath = path;
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                Log.d("FontManager", "getTypeface: " + e.getMessage());
                typeface = null;
            }
        }
        return typeface;
    }

    /**
     * the current theme's font file, null until the theme's font was extracted
     */
    private String getFontPath() {
        return BaseThemeModel.getFontPath(AppConstants.getInstance(context).getThemeSettings().getCurrentThemePackage());
    }

    /**
     * sets the current theme's typeface on every text view in the view and below it
     */
    public static void applyFont(Context context, View view) {
        Typeface face = getInstance(context).getTypeface();
        if (face != null) {
            applyFont(view, face);
        }
    }

    private static void applyFont(View view, Typeface face) {
        // Button, EditText and other TextView subclasses match here too; other ViewGroups are
        // searched recursively through all their descendants.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(face);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), face);
            }
        }
    }
}
