package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * sizes of the launcher's pages and icons for this screen
 */
public class DeviceProfile {

    public final int iconSizePx;

    public final int iconTextSizePx;

    public final int edgeMarginPx;

    public final int searchBarHeightPx;

    public final int hotseatBarHeightPx;

    public DeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        iconSizePx = BitmapUtils.dpToPx(48f, dm);
        iconTextSizePx = BitmapUtils.dpToPx(12f, dm);
        edgeMarginPx = BitmapUtils.dpToPx(8f, dm);
        searchBarHeightPx = BitmapUtils.dpToPx(48f, dm);
        hotseatBarHeightPx = BitmapUtils.dpToPx(80f, dm);
    }

    /**
     * space a page leaves around its content: the search bar above, the hotseat below, or at the
     * right side in landscape
     */
    public Rect getWorkspacePadding(boolean isLandscape) {
        if (isLandscape) {
            return new Rect(edgeMarginPx, searchBarHeightPx, hotseatBarHeightPx, edgeMarginPx);
        }
        return new Rect(edgeMarginPx, searchBarHeightPx, edgeMarginPx, hotseatBarHeightPx);
    }
}
