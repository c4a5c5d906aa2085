/*
 * Checks three text formatters against fixed inputs under Robolectric: RelativeTimeFormatter for
 * ages, DateLabels for weekday labels and MemoryStats for byte sizes, with the application context
 * passed where a formatter takes one.
 */
package com.zenrinor.launcher;

import android.content.Context;

import com.zenrinor.launcher.leftscreen.info.DateLabels;
import com.zenrinor.launcher.leftscreen.info.MemoryStats;
import com.zenrinor.launcher.util.RelativeTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextFormatsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatTimeAgoPicksTheUnitByAge() {
        long now = System.currentTimeMillis();
        assertEquals("Just now", RelativeTimeFormatter.formatTimeAgo(now - 30 * 1000L, context));
        // The extra 500 ms keeps the age past the whole unit, and the formatter's own clock, read
        // later, only adds to it. 36 hours falls under Yesterday, between the hour and day ranges.
        assertEquals("5 minutes ago", RelativeTimeFormatter.formatTimeAgo(now - 5 * 60 * 1000L - 500, context));
        assertEquals("3 hours ago", RelativeTimeFormatter.formatTimeAgo(now - 3 * 3600 * 1000L - 500, context));
        assertEquals("Yesterday", RelativeTimeFormatter.formatTimeAgo(now - 36 * 3600 * 1000L, context));
        assertEquals("5 days ago", RelativeTimeFormatter.formatTimeAgo(now - 5 * 86400 * 1000L - 500, context));
        long older = now - 100 * 86400 * 1000L;
        // Past the day range the date is shown as month and day, and past a year with a two-digit
        // year as well; the expected text uses the same default time zone.
        assertEquals(new SimpleDateFormat("MM-dd").format(older), RelativeTimeFormatter.formatTimeAgo(older, context));
        long oldest = now - 400 * 86400 * 1000L;
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(oldest), RelativeTimeFormatter.formatTimeAgo(oldest, context));
    }

    @Test
    public void weekdaysStartWithTodayAndWrapAfterSaturday() {
        // Only the day is changed, and the time of day stays that of now. Five labels come back:
        // today's as Today, then the next four, going from Sat to Sun across the end of the week.
        Calendar friday = Calendar.getInstance();
        friday.set(2026, Calendar.DECEMBER, 18);
        assertEquals("[Today, Sat, Sun, Mon, Tue]",
                Arrays.toString(DateLabels.getWeekdays(friday.getTime(), context)));
    }

    @Test
    public void formatSizePicksTheUnitBySize() {
        // The US locale makes the decimal separator a dot.
        Locale.setDefault(Locale.US);
        assertEquals("512B", MemoryStats.formatSize(512, false));
        // Zero is shown in K, not B; 1536 is 1.5 × 1024.
        assertEquals("0K", MemoryStats.formatSize(0, false));
        assertEquals("1.5K", MemoryStats.formatSize(1536, false));
        // 5 × 1024 × 1024 / 2 is 2,621,440 bytes, that is 2.5 MiB: with true it comes out as 2M
        // without the fraction, and with false as 2.5M.
        assertEquals("2M", MemoryStats.formatSize(5 * 1024 * 1024 / 2, true));
        assertEquals("2.5M", MemoryStats.formatSize(5 * 1024 * 1024 / 2, false));
        assertEquals("1.5G", MemoryStats.formatSize(3L * 1024 * 1024 * 1024 / 2, false));
    }
}
