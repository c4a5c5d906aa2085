/*
 * Thin static helpers over private SharedPreferences files: each call opens the named file and
 * reads or writes one key. Getters default to 0 when the key is absent, and writes use apply, so
 * they are saved in the background.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * reads and writes one value of a named SharedPreferences file
 */
public class Prefs {

    private static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String name, String key) {
        return getInt(context, name, key, 0);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return get(context, name).getInt(key, defValue);
    }

    public static long getLong(Context context, String name, String key) {
        return getLong(context, name, key, 0L);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return get(context, name).getLong(key, defValue);
    }

    /**
     * Overloaded on int and long; putInt and putLong below reach these by the argument's type, so
     * a value stored through the long one must be read with getLong.
     */
    public static void put(Context context, String name, String key, int value) {
        get(context, name).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String name, String key, long value) {
        get(context, name).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String name, String key, int value) {
        put(context, name, key, value);
    }

    public static void putLong(Context context, String name, String key, long value) {
        put(context, name, key, value);
    }
}
