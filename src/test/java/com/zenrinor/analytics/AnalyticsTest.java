/*
 * Checks that Analytics drops screen views and events sent before init and records them once init
 * has run. The test clears the class's static context and tracker fields, counts the hits already
 * sent, and then compares counts and hit fields.
 */
package com.zenrinor.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenViewsAndEventsLandOnlyAfterInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing both statics puts Analytics back in its uninitialized state, even when
        // application start or an earlier test has already run init.
        for (String name : new String[] {"context", "tracker"}) {
            Field field = Analytics.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Baseline count, so hits sent before this test are left out of the comparison.
        int sent = GoogleAnalytics.getInstance(app).getSentHits().size();
        Analytics.sendScreenView("live_wallpaper_page");
        Analytics.sendEvent("portal", "portal_theme");
        // Neither call added a hit while the statics were null.
        assertEquals(sent, GoogleAnalytics.getInstance(app).getSentHits().size());

        Analytics.init(app);
        Analytics.sendScreenView("live_wallpaper_page");
        Analytics.sendEvent("target", "target_live_wallpaper");
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getSentHits();
        assertEquals(sent + 2, hits.size());
        // The hit maps use Measurement Protocol keys: t is the hit type, cd the screen name and ea
        // the event action.
        assertEquals("screenview", hits.get(sent).get("t"));
        assertEquals("live_wallpaper_page", hits.get(sent).get("cd"));
        assertEquals("target_live_wallpaper", hits.get(sent + 1).get("ea"));
    }
}
