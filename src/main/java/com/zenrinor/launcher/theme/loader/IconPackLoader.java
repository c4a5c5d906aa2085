/*
 * Reads an icon pack's resources, obtained through ThemeResourceLoader, into an IconPackBean.
 * loadIconPack fills the title and previews and, unless asked for the base bean only, passes the
 * bean to loadCustomIcons, which parses the appfilter XML into the component-to-drawable map and
 * the scale. createPreviewBitmap builds the full bean and draws its distinct icons on a grid.
 * Every entry point can return null when the resources or the appfilter are missing, so callers
 * must check.
 */
package com.zenrinor.launcher.theme.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrinor.launcher.theme.ThemeResourceLoader;
import com.zenrinor.launcher.theme.bean.IconPackBean;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * reads an icon pack package: its title ("title", else "app_name"), its previews (drawables
 * theme_preview_1, theme_preview_2, ...) and its xml/appfilter, which maps components to its
 * drawables (<item component="ComponentInfo{pkg/cls}" drawable="name"/>) and may give the icon
 * scale (<scale factor="0.8"/>)
 */
public class IconPackLoader {

    private static final String TYPE = "theme_type_icon_pack";

    /**
     * the pack's title and previews, and with useBaseBean false its icon map as well; null when
     * the pack can't be read
     */
    public static IconPackBean loadIconPack(Context context, String packageName, boolean useBaseBean) {
        return loadIconPack(ThemeResourceLoader.getResources(context, packageName, TYPE), packageName, useBaseBean);
    }

    /**
     * Null resources mean the package could not be loaded for this type.
     */
    private static IconPackBean loadIconPack(Resources res, String packageName, boolean useBaseBean) {
        if (res == null) {
            return null;
        }
        IconPackBean bean = new IconPackBean();
        bean.pkgName = packageName;
        // The title falls back from "title" to "app_name" and finally to the package name itself.
        int titleId = res.getIdentifier("title", "string", packageName);
        if (titleId == 0) {
            titleId = res.getIdentifier("app_name", "string", packageName);
        }
        bean.themeName = titleId != 0 ? res.getString(titleId) : packageName;
        bean.title = bean.themeName;
        bean.themePreviews = new ArrayList<Integer>();
        // Previews are collected from 1 upward and stop at the first missing number, so with
        // theme_preview_1 and theme_preview_3 only the first is kept.
        for (int i = 1; ; i++) {
            int id = res.getIdentifier("theme_preview_" + i, "drawable", packageName);
            if (id == 0) {
                break;
            }
            bean.themePreviews.add(id);
        }
        // With useBaseBean false the result is null when the pack has no appfilter, even though
        // the title and previews were read.
        return useBaseBean ? bean : loadCustomIcons(res, packageName, bean);
    }

    /**
     * fills the bean's icon map and scale from the pack's appfilter; null when the pack has none
     */
    public static IconPackBean loadCustomIcons(Context context, String packageName, IconPackBean bean) {
        return loadCustomIcons(ThemeResourceLoader.getResources(context, packageName, TYPE), packageName, bean);
    }

    /**
     * the same from resources already loaded, such as a downloaded theme's
     */
    public static IconPackBean loadCustomIcons(Resources res, String packageName, IconPackBean bean) {
        // getIdentifier returns 0 for a missing resource, and null resources are treated the same
        // way.
        int id = res == null ? 0 : res.getIdentifier("appfilter", "xml", packageName);
        if (id == 0) {
            return null;
        }
        XmlResourceParser parser = res.getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter; text, end tags and other events are skipped.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("scale".equals(parser.getName())) {
                    // The factor is kept as its raw string, and a later scale tag overwrites an
                    // earlier one.
                    bean.factorStr = parser.getAttributeValue(null, "factor");
                } else if ("item".equals(parser.getName())) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    // Example: "ComponentInfo{com.a/.Main}" becomes "com.a/.Main", which
                    // unflattenFromString expands to com.a/com.a.Main; flattenToString then stores
                    // the full form, so short and long spellings share one key. The substring
                    // drops the last character as the closing brace.
                    int start = component == null ? -1 : component.indexOf('{');
                    ComponentName name = start < 0 ? null
                            : ComponentName.unflattenFromString(component.substring(start + 1, component.length() - 1));
                    int drawableId = drawable == null ? 0 : res.getIdentifier(drawable, "drawable", packageName);
                    // Items with an unparseable component or a drawable name the pack lacks are
                    // skipped silently, and a later item for the same component replaces an
                    // earlier one.
                    if (name != null && drawableId != 0) {
                        bean.customIconResourceMap.put(name.flattenToString(), drawableId);
                    }
                }
            }
        } catch (Exception e) {
            // Returns null, though icons mapped before the failure remain in the passed bean's
            // map.
            Log.d("IconPackLoader", "loadCustomIcons: " + e.getMessage());
            return null;
        } finally {
            // The parser is closed on every path, including the null return inside the catch.
            parser.close();
        }
        return bean;
    }

    /**
     * the pack's icons drawn in rows of iconSize on a width x height bitmap; null when the pack
     * maps no icon
     */
    public static Bitmap createPreviewBitmap(Context context, String packageName, int iconSize, int width, int height) {
        Resources res = ThemeResourceLoader.getResources(context, packageName, TYPE);
        IconPackBean bean = loadIconPack(res, packageName, false);
        // loadIconPack with false gives null when there are no resources or no appfilter.
        if (bean == null || bean.customIconResourceMap.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each icon gets a centred cell a quarter larger than itself. Example: iconSize 48 and
        // width 300 give cell 60, margin 6 and 5 columns, and the eighth icon (i = 7) sits at left
        // 126, top 66.
        int cell = iconSize * 5 / 4;
        int columns = Math.max(1, width / cell);
        int i = 0;
        // The TreeSet drops drawables shared by several components and orders the rest by resource
        // id, so each icon is drawn once in a stable order.
        for (Integer id : new TreeSet<Integer>(bean.customIconResourceMap.values())) {
            int left = (i % columns) * cell + (cell - iconSize) / 2;
            int top = (i / columns) * cell + (cell - iconSize) / 2;
            // Drawing stops at the first icon whose row would overflow the height; the remaining
            // icons are left out.
            if (top + iconSize > height) {
                break;
            }
            Drawable icon = res.getDrawable(id);
            icon.setBounds(left, top, left + iconSize, top + iconSize);
            icon.draw(canvas);
            i++;
        }
        return bitmap;
    }
}
