/*
 * Singleton that does a case-insensitive substring match of the keyword against the titles of
 * every app AppConstants holds. It runs synchronously on the calling thread and passes the matches
 * to the one registered callback. Results are dropped when no callback is set, and setting a
 * callback replaces the previous one.
 */
package com.zenrinor.launcher.search;

import android.util.Log;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * finds the installed apps whose titles hold the keyword (any case) and hands them to the callback
 */
public class SearchManager {

    public interface Callback {
        void onSearchResult(String keyword, List<AppInfo> apps);
    }

    private static SearchManager instance;

    private Callback callback;

    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void search(String keyword) {
        // Both sides are lowered with the default locale. An empty keyword is contained in every
        // title, so it matches every app that has a title.
        String key = keyword.toLowerCase(Locale.getDefault());
        List<AppInfo> found = new ArrayList<AppInfo>();
        for (AppInfo info : AppConstants.getInstance().getAllApps().apps) {
            // Apps without a title never match.
            if (info.title != null && info.title.toString().toLowerCase(Locale.getDefault()).contains(key)) {
                found.add(info);
            }
        }
        Log.d("SearchManager", "search: " + keyword + " -> " + found.size());
        if (callback != null) {
            callback.onSearchResult(keyword, found);
        }
    }
}
