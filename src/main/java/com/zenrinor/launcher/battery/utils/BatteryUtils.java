/*
 * Stateless helpers that turn battery broadcast extras into the figures and strings the charging
 * views show. They give a percentage, an estimated time to full, a colour per charging stage and
 * tinted or untinted drawables. They also supply the current time, date and wallpaper bitmap for
 * the screen around them. The percent that getPercent returns is the form that getChargeTimeText
 * and getLevelColor take.
 */
package com.zenrinor.launcher.battery.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.zenrinor.theme.clash_of_kings.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * the battery figures and texts of the charging screen, the locker and the left screen
 */
public class BatteryUtils {

    /**
     * minutes of charging per percent, by what the phone is plugged into
     */
    private static final float AC_MINUTES_PER_PERCENT = 1.2f;
    /**
     * USB is the slowest rate: a charge from 0 takes 100 × 3 = 300 minutes here, against 100 × 1.2
     * = 120 on AC.
     */
    private static final float USB_MINUTES_PER_PERCENT = 3f;
    private static final float WIRELESS_MINUTES_PER_PERCENT = 2f;

    /**
     * the battery level in percent of its scale; 0 when no scale is known
     */
    public static int getPercent(int level, int scale) {
        // Keeps the division below from running with a zero or negative scale.
        if (scale <= 0) {
            return 0;
        }
        // Integer division truncates: level 37 of scale 50 gives 74, and level 1 of scale 3 gives
        // 33.
        return level * 100 / scale;
    }

    /**
     * battery_is_full when full; otherwise battery_full_time_start_text and the hours and minutes
     * left at the charger's rate, or "" when the battery intent names no charger
     */
    public static String getChargeTimeText(Context context, Intent intent, int percent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Either the status or a percent of 100 or more counts as full, so a level reading 100
        // before the status turns full still shows the full text.
        if (status == BatteryManager.BATTERY_STATUS_FULL || percent >= 100) {
            return context.getString(R.string.battery_is_full);
        }
        float minutesPerPercent;
        // A missing EXTRA_PLUGGED reads as 0, which matches no case, so an unplugged battery gets
        // the empty string.
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                minutesPerPercent = AC_MINUTES_PER_PERCENT;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                minutesPerPercent = USB_MINUTES_PER_PERCENT;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                minutesPerPercent = WIRELESS_MINUTES_PER_PERCENT;
                break;
            default:
                return "";
        }
        // Remaining percent times the rate, rounded. At 40% on USB, 60 × 3 = 180 minutes, shown as
        // 3 and 0. On AC, 60 × 1.2 = 72, shown as 1 and 12.
        int minutes = Math.round((100 - percent) * minutesPerPercent);
        return context.getString(R.string.battery_full_time_start_text)
                + context.getString(R.string.battery_full_time_format, minutes / 60, minutes % 60);
    }

    /**
     * the colour of the charging stage the level is in: speed below 80, continuous below 95,
     * trickle from 95
     */
    public static int getLevelColor(Resources resources, int level) {
        // The thresholds are on the percent: 79 is speed, 80 to 94 is continuous, and 95 and up is
        // trickle.
        if (level < 80) {
            return resources.getColor(R.color.battery_level_speed);
        } else if (level < 95) {
            return resources.getColor(R.color.battery_level_continuous);
        }
        return resources.getColor(R.color.battery_level_trickle);
    }

    /**
     * the drawable, on its own state, in the level's colour
     */
    public static Drawable tintDrawable(Resources resources, Drawable drawable, int level) {
        // mutate gives the drawable its own state, so the colour filter doesn't spread to other
        // drawables loaded from the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with the level colour.
        tinted.setColorFilter(getLevelColor(resources, level), PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * the drawable, on its own state, in its own colours
     */
    public static Drawable toNormalDrawable(Drawable drawable) {
        Drawable normal = drawable.mutate();
        // Removes a tint that tintDrawable may have set on this same mutated drawable.
        normal.clearColorFilter();
        return normal;
    }

    public static String getTimeText(Context context) {
        // Follows the system's 24-hour setting, so 14:05 either stays 14:05 or becomes 2:05.
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getDateText(Context context) {
        // The platform picks the locale's usual order and separators for full weekday, full month
        // and day of month.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * the system wallpaper as a bitmap; null when it can't be read
     */
    public static Bitmap getWallpaperBitmap(WallpaperManager manager) {
        try {
            // Any RuntimeException thrown while reading or drawing the wallpaper is logged, and
            // the method then returns null.
            Drawable wallpaper = manager.getDrawable();
            if (wallpaper instanceof BitmapDrawable) {
                // A bitmap wallpaper's own bitmap is returned directly.
                return ((BitmapDrawable) wallpaper).getBitmap();
            }
            // Other drawables are rendered at their intrinsic size. A drawable with no intrinsic
            // size, such as a colour drawable reporting -1, can't size a bitmap and gives null.
            if (wallpaper != null && wallpaper.getIntrinsicWidth() > 0 && wallpaper.getIntrinsicHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(wallpaper.getIntrinsicWidth(), wallpaper.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                wallpaper.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                wallpaper.draw(new Canvas(bitmap));
                return bitmap;
            }
        } catch (RuntimeException e) {
            Log.d("BatteryUtils", "getWallpaperBitmap: " + e.getMessage());
        }
        return null;
    }
}
