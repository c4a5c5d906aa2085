/*
 * Turns a creation time in milliseconds into a relative label built from string resources, or into
 * a short date for older times.
 */
package com.zenrinor.launcher.util;

import android.content.Context;

import com.zenrinor.theme.clash_of_kings.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter {
    public static Calendar calendar = Calendar.getInstance();

    public static String formatTimeAgo(Long createdTime, Context context) {
        // Both times are cut to whole seconds before subtracting; a time in the future gives a
        // negative interval and falls into the first band.
        long time = createdTime / 1000;
        long current = new Date().getTime() / 1000;
        long intervalSeconds = current - time;

        if (intervalSeconds <= 60) {
            return context.getResources().getString(R.string.news_page_seconds_ago);
        } else if (intervalSeconds <= 3600) {
            return intervalSeconds / 60 + " "
                    + context.getResources().getString(R.string.news_page_minutes_ago);
        } else if (intervalSeconds <= 86400) {
            // Counts are floored: 5,400 s gives 1 with the hours label, while 100,000 s, past one
            // day, gives the yesterday label.
            return intervalSeconds / 3600 + " "
                    + context.getResources().getString(R.string.news_page_hours_ago);
        } else if (intervalSeconds <= 172800) {
            return context.getResources().getString(R.string.news_page_yesterday);
        } else if (intervalSeconds <= 2592000) {
            return intervalSeconds / 86400 + " "
                    + context.getResources().getString(R.string.news_page_days_ago);
        } else if (intervalSeconds <= 31104000) {
            // Past 30 days the raw millisecond value is formatted as a date, and the year is added
            // after 360 days.
            return new SimpleDateFormat("MM-dd").format(createdTime);
        }
        return new SimpleDateFormat("yy-MM-dd").format(createdTime);
    }
}
