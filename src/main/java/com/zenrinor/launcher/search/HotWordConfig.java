/*
 * Lazily created singleton that keeps no state of its own and reads the bool resource again on
 * every call.
 */
package com.zenrinor.launcher.search;

import android.content.Context;

import com.zenrinor.theme.clash_of_kings.R;

/**
 * whether the search page shows its hot words (the bool resource search_hot_words_enabled)
 */
public class HotWordConfig {

    private static HotWordConfig instance;

    public static synchronized HotWordConfig getInstance() {
        if (instance == null) {
            instance = new HotWordConfig();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.search_hot_words_enabled);
    }
}
