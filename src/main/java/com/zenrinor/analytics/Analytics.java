/*
 * Sends screen views and events to one static Google Analytics tracker. init stores the context
 * and creates the tracker. Each send method checks isReady first, so calls made before init are
 * dropped without error. The shorter sendEvent overloads pass a null label, a zero value and a new
 * builder to the full overload.
 */
package com.zenrinor.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    private static Context context = null;

    private static Tracker tracker;

    public static void init(Context context) {

        Analytics.context = context;
        initTracker(Analytics.context);

    }

    public static void sendScreenView(String screenName) {
        if (isReady()) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void sendEvent(String category, String action) {
        sendEvent(category, action, null);
    }

    public static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0L, new HitBuilders.EventBuilder());
    }

    /**
     * A caller may pass a builder it has already set up, but the category, action, label and value
     * set here replace any it set.
     */
    public static void sendEvent(String category, String action, String label, long value, HitBuilders.EventBuilder builder) {

        if (isReady()) {
            tracker.send(builder
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    private static boolean isReady() {
        return context != null && tracker != null;
    }

    /**
     * Synchronized around the null check so that concurrent calls create only one tracker; a later
     * init keeps the first tracker.
     */
    private synchronized static void initTracker(Context context) {
        if (tracker == null) {
            String id = "UA-00000000-0";
            tracker = GoogleAnalytics.getInstance(context).newTracker(id);
        }
    }

}
