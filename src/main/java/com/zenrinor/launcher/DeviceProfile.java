/*
 * Computes pixel sizes for the launcher's layout from the screen density and the icon layout state
 * read at construction. All fields are final, so a settings change takes effect only through a new
 * instance, as resetDeviceProfile and reloadIconLayout make. Icon and label sizes scale with the
 * settings. Margins and the search bar and hotseat heights are fixed dp values. The grid cell
 * height splits the space between the search bar and hotseat into four rows.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.zenrinor.launcher.preference.IconLayoutManager;

/**
 * sizes of the launcher's pages and icons for this screen
 */
public class DeviceProfile {

    public final int iconSizePx;

    public final int iconTextSizePx;

    /**
     * the label size at text scale 1
     */
    public final int baseIconTextSizePx;

    public final int iconDrawablePaddingPx;

    /**
     * a home grid cell's height: the page height between search bar and hotseat over 4 rows
     */
    public final int cellHeightPx;

    public final InvariantProfile invariantProfile;

    public final Typeface iconTypeface;

    public final int iconTextColor;

    public final boolean iconTextShadow;

    public final boolean iconLabelVisible;

    /**
     * the icon layout's "Hide dock labels"
     */
    public final boolean hideHotseatText;

    public final int edgeMarginPx;

    public final int searchBarHeightPx;

    public final int hotseatBarHeightPx;

    public DeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // the icon layout settings scale a 48dp icon and a 12dp label
        IconLayoutManager.IconLayoutState layout = IconLayoutManager.getInstance().getIconLayoutState();
        // example: at density 2, 48dp is 96px; an iconScale of 1.1 gives 105.6, which the cast
        // truncates to 105.
        iconSizePx = (int) (BitmapUtils.dpToPx(48f, dm) * layout.iconScale);
        baseIconTextSizePx = BitmapUtils.dpToPx(12f, dm);
        // truncated like the icon: 24px at textScale 0.9 gives 21.6, so 21.
        iconTextSizePx = (int) (baseIconTextSizePx * layout.textScale);
        iconTypeface = typefaceFor(layout.typeface);
        iconTextColor = layout.textColor;
        iconTextShadow = layout.textShadow;
        iconLabelVisible = layout.labelVisible;
        hideHotseatText = layout.hideHotseatText;
        iconDrawablePaddingPx = BitmapUtils.dpToPx(4f, dm);
        // 72dp is the fixed upper icon size, not scaled by the settings.
        invariantProfile = new InvariantProfile(BitmapUtils.dpToPx(72f, dm));
        edgeMarginPx = BitmapUtils.dpToPx(8f, dm);
        searchBarHeightPx = BitmapUtils.dpToPx(48f, dm);
        hotseatBarHeightPx = BitmapUtils.dpToPx(80f, dm);
        // example: a 1920px-high screen at density 3 has a 144px bar and a 240px hotseat, so (1920
        // - 144 - 240) / 4 gives 384px per row.
        cellHeightPx = (dm.heightPixels - searchBarHeightPx - hotseatBarHeightPx) / 4;
    }

    /**
     * the typefaces of the icon layout's typeface positions 0 to 3 (the settings' previews use
     * them too); none chosen (-1) is the first
     */
    public static Typeface typefaceFor(int position) {
        // any value outside 1 to 3 gets the regular sans-serif of the default branch.
        switch (position) {
            case 1:
                return Typeface.create("sans-serif", Typeface.BOLD);
            case 2:
                return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            case 3:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            default:
                return Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    public int getIconSizePx() {
        return iconSizePx;
    }

    public int getIconTextSizePx() {
        return iconTextSizePx;
    }

    /**
     * space a page leaves around its content: the search bar above, the hotseat below, or at the
     * right side in landscape
     */
    public Rect getWorkspacePadding(boolean isLandscape) {
        // landscape moves the hotseat band to the right edge, so the right padding is the hotseat
        // height and the bottom is only the edge margin.
        if (isLandscape) {
            return new Rect(edgeMarginPx, searchBarHeightPx, hotseatBarHeightPx, edgeMarginPx);
        }
        return new Rect(edgeMarginPx, searchBarHeightPx, edgeMarginPx, hotseatBarHeightPx);
    }

    /**
     * what does not change with the icon layout settings: the largest icon size
     */
    public static class InvariantProfile {

        public final int iconSizePx;

        InvariantProfile(int iconSizePx) {
            this.iconSizePx = iconSizePx;
        }
    }
}
