/*
 * Singleton that keeps the history in memory, loads it once from a JSON string in the launcher's
 * shared preferences, and writes the whole list back after every change. getHistory returns the
 * live list, so callers see changes at once. Any change made to it directly is only stored with
 * the next add or clear.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.util.JsonUtils;

import java.util.ArrayList;

/**
 * the words searched on the web, newest first, a word once, kept in the launcher's prefs
 */
public class WebSearchHistory {

    private static final String KEY = "web_search_history";

    private static final int MAX_WORDS = 5;

    private static WebSearchHistory instance;

    private final Context context;

    private final ArrayList<String> history;

    private WebSearchHistory(Context context) {
        this.context = context;
        // A missing key and a null parse result both give an empty history.
        String json = prefs().getString(KEY, "");
        ArrayList<String> stored = TextUtils.isEmpty(json) ? null
                : JsonUtils.<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
        history = stored == null ? new ArrayList<String>() : stored;
    }

    public static synchronized WebSearchHistory getInstance(Context context) {
        // Holds the application context, not the caller's. A different application context builds
        // a new instance that reloads from preferences.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WebSearchHistory(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE);
    }

    public ArrayList<String> getHistory() {
        return history;
    }

    /**
     * puts the word first, dropping its older place and the words past the newest five
     */
    public void add(String word) {
        // remove(Object) drops the first equal string, which is its only copy because the list
        // never holds duplicates. For example, [b, a, c] plus a gives [a, b, c].
        history.remove(word);
        history.add(0, word);
        // For example, five words plus a new one make six, and the oldest, last one is dropped.
        while (history.size() > MAX_WORDS) {
            history.remove(history.size() - 1);
        }
        save();
    }

    public void clear() {
        history.clear();
        save();
    }

    private void save() {
        // apply writes asynchronously; the list in memory is already updated, so reads right after
        // see the change.
        prefs().edit().putString(KEY, JsonUtils.toJson(history)).apply();
    }
}
