/*
 * checks the ad screen LoadAdActivity shows for each start_key type, with the main looper's clock
 * moved by hand so the countdown steps a second at a time. Hits sent through GoogleAnalytics are
 * counted just before each close, so each check sees only the hit that close sent.
 */
package com.zenrinor.launcher.theme;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadAdActivityTest {

    /**
     * the start_key extra picks the screen's type, and setup takes the activity through create,
     * start and resume before any time passes
     */
    private static LoadAdActivity start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadAdActivity.class).putExtra("start_key", type);
        return Robolectric.buildActivity(LoadAdActivity.class, intent).setup().get();
    }

    private static List<Map<String, String>> hits() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getSentHits();
    }

    /**
     * moves the paused main looper's clock by that many seconds and runs every task due in that
     * span, which is what makes the countdown tick
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void wallpaperAdCountsDownSixToOneAndClosesAtSevenSecondsRecordingItsPortal() {
        LoadAdActivity activity = start("wallPaper");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_ad_main_rl).getVisibility());
        assertNotNull(((TextView) activity.findViewById(R.id.theme_store_icon)).getCompoundDrawables()[0]);
        TextView remain = (TextView) activity.findViewById(R.id.remain_time_tv);

        StringBuilder ticks = new StringBuilder();
        // one read per second: the label goes from 6 Skip down to 1 Skip, and the screen is still
        // open after six seconds
        for (int i = 0; i < 6; i++) {
            idleFor(1);
            ticks.append(remain.getText()).append(',');
        }
        assertEquals("6 Skip,5 Skip,4 Skip,3 Skip,2 Skip,1 Skip,", ticks.toString());
        assertFalse(activity.isFinishing());
        int sent = hits().size();
        // the seventh second closes the screen and sends exactly one hit; ec and ea are the
        // Analytics event category and action keys
        idleFor(1);
        assertTrue(activity.isFinishing());
        assertEquals(sent + 1, hits().size());
        assertEquals("portal", hits().get(sent).get("ec"));
        assertEquals("portal_wallpaper", hits().get(sent).get("ea"));
    }

    @Test
    public void skipRecordsThePortalOfItsTypeOnceAndStopsTheCountdown() {
        assertSkipRecords("theme", "portal_theme");
        assertSkipRecords("wallPaper", "portal_wallpaper");
        assertSkipRecords("other", null);
    }

    private static void assertSkipRecords(String type, String portal) {
        LoadAdActivity activity = start(type);
        // only wallPaper gives the store icon a left drawable, index 0 of the compound drawables
        assertEquals(type.equals("wallPaper"),
                ((TextView) activity.findViewById(R.id.theme_store_icon)).getCompoundDrawables()[0] != null);
        int sent = hits().size();
        idleFor(2);
        activity.findViewById(R.id.remain_time_tv).performClick();
        assertTrue(activity.isFinishing());
        // ten more seconds outlast the countdown, so a timed close still pending after the skip
        // would change the hit count below
        idleFor(10);
        // other maps to no portal: it sends no hit at all, and the null comparison below then
        // reads no hit
        assertEquals(sent + (portal == null ? 0 : 1), hits().size());
        assertEquals(portal, portal == null ? null : hits().get(sent).get("ea"));
    }
}
