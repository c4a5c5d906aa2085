/*
 * Thin reads and writes over the context's default SharedPreferences, plus two shortcuts for the
 * lock switches. Every write uses commit, so a put blocks until the value is stored before it
 * returns.
 */
package com.zenrinor.launcher.battery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * the charging screen's and lockers' settings, in the default SharedPreferences that their
 * preference screens write
 */
public class BatteryPrefs {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * written at once: the crash handler kills the process right after
     */
    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Synchronous like putLong, so a read right after, even from a new process, sees the
        // value.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean isLockEnabled(Context context) {
        // Both switches read false until their preference screen has stored a value under these
        // keys.
        return getBoolean(context, "settings_battery_lock_key", false);
    }

    public static boolean isSimpleLockerEnabled(Context context) {
        return getBoolean(context, "simple_locker_open_key", false);
    }
}
