/*
 * A lazily created singleton that keeps no state of its own: every call reopens the launcher's
 * private SharedPreferences through AppConstants. getIconLayoutState copies all layout keys into a
 * fresh IconLayoutState. Each setter writes one key with apply, so the value is visible to the
 * next read at once and reaches disk later. IconLayoutState's equals lets two copies be compared
 * to see whether any setting changed.
 */
package com.zenrinor.launcher.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.zenrinor.launcher.AppConstants;

/**
 * The icon layout the launcher draws its app icons with (icon and label size, label typeface,
 * colour, shadow and visibility, hotseat text), kept in the launcher's prefs; also two values of
 * other screens: whether the theme detail share guide shows, and the search page's recent apps.
 */
public class IconLayoutManager {

    private static IconLayoutManager instance;

    /**
     * synchronized so that two threads making the first call can't create two instances.
     */
    public static synchronized IconLayoutManager getInstance() {
        if (instance == null) {
            instance = new IconLayoutManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // AppConstants must already hold a context, because every method here goes through this
        // call.
        return AppConstants.getInstance().getContext().getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * a new copy of the stored layout; a typeface of -1 means none was chosen yet
     */
    public IconLayoutState getIconLayoutState() {
        SharedPreferences prefs = prefs();
        IconLayoutState state = new IconLayoutState();
        // Until a setter stores a value, the state reads as scales 1.0, labels shown, white text
        // with shadow, and hotseat labels shown.
        state.iconScale = prefs.getFloat("icon_scale", 1.0f);
        state.textScale = prefs.getFloat("text_scale", 1.0f);
        state.labelVisible = prefs.getBoolean("label_switch_status", true);
        state.typeface = prefs.getInt("text_typeface", -1);
        state.textColor = prefs.getInt("text_color", Color.WHITE);
        state.textShadow = prefs.getBoolean("text_shadow", true);
        state.hideHotseatText = prefs.getBoolean("hide_hotseat_text", false);
        return state;
    }

    public void setIconScale(float scale) {
        // apply updates the in-memory value immediately and writes the file in the background, so
        // a following getIconLayoutState already sees it.
        prefs().edit().putFloat("icon_scale", scale).apply();
    }

    public void setTextScale(float scale) {
        prefs().edit().putFloat("text_scale", scale).apply();
    }

    public void setLabelVisible(boolean visible) {
        prefs().edit().putBoolean("label_switch_status", visible).apply();
    }

    public void setTextTypeface(int typeface) {
        prefs().edit().putInt("text_typeface", typeface).apply();
    }

    public void setTextColor(int color) {
        prefs().edit().putInt("text_color", color).apply();
    }

    public void setTextShadow(boolean shadow) {
        prefs().edit().putBoolean("text_shadow", shadow).apply();
    }

    public void setHideHotseatText(boolean hide) {
        prefs().edit().putBoolean("hide_hotseat_text", hide).apply();
    }

    public boolean isShareGuideEnabled() {
        return prefs().getBoolean("share_guide_enabled", true);
    }

    public void setShareGuideEnabled(boolean enabled) {
        prefs().edit().putBoolean("share_guide_enabled", enabled).apply();
    }

    /**
     * the search page's recent apps as it wrote them (JSON); "" when there are none
     */
    public String getRecordApps() {
        // Gives an empty string rather than null when nothing is stored, so a caller parsing it
        // must treat "" as no apps.
        return prefs().getString("record_apps", "");
    }

    public void setRecordApps(String json) {
        prefs().edit().putString("record_apps", json).apply();
    }

    /**
     * A mutable value object. clone makes a field-by-field copy, and since every field is
     * primitive, the copy is fully independent.
     */
    public static class IconLayoutState implements Cloneable {
        public float iconScale;
        public float textScale;
        public boolean labelVisible;
        public int typeface;
        public int textColor;
        public boolean textShadow;
        public boolean hideHotseatText;

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Declaring Cloneable on the class is what lets Object.clone return a copy instead of
            // throwing.
            return super.clone();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IconLayoutState)) {
                return false;
            }
            IconLayoutState s = (IconLayoutState) o;
            // All seven fields must match for two states to be equal.
            return iconScale == s.iconScale && textScale == s.textScale && labelVisible == s.labelVisible
                    && typeface == s.typeface && textColor == s.textColor && textShadow == s.textShadow
                    && hideHotseatText == s.hideHotseatText;
        }

        @Override
        public int hashCode() {
            // Mixes only the two scales, the typeface and the colour. The booleans are left out,
            // which still keeps equal states at equal hashes.
            return ((Float.floatToIntBits(iconScale) * 31 + Float.floatToIntBits(textScale)) * 31 + typeface) * 31 + textColor;
        }
    }
}
