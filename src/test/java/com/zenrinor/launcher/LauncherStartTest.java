/*
 * Starts the application and the Launcher under Robolectric and checks the start-up wiring: the
 * application class and shared AppConstants, analytics, and the crash handler's restart through an
 * alias with its one-minute guard kept in BatteryPrefs. It also checks the two-page pager with its
 * left screen callbacks, and the app model that lists installed apps except the theme's own
 * package.
 */
package com.zenrinor.launcher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.launcher.leftscreen.LeftScreenController;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void appStartsAndLauncherShowsTwoPagesWithLeftScreenOnShow() {
        Application app = RuntimeEnvironment.getApplication();
        // The running application is the AbcApplication class, and AppConstants holds it as the
        // shared context.
        assertTrue(app instanceof AbcApplication);
        assertSame(app, AppConstants.getInstance().getContext());
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        // No init call here: application start has already set analytics up, so the event is the
        // last hit sent.
        Analytics.sendEvent("launcher", "start");
        Map<String, String> hit = last(GoogleAnalytics.getInstance(app).getSentHits());
        assertEquals("launcher", hit.get("ec"));
        assertEquals("start", hit.get("ea"));

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertSame(launcher, AppConstants.getInstance().getLauncher());
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.launcher_pager);
        // The pager has two pages and opens on the home page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Launcher.PAGE_HOME, pager.getCurrentItem());

        final List<String> calls = new ArrayList<String>();
        // The listener records each callback it receives, in order.
        launcher.getLeftScreenCallback().setListener(new LeftScreenController() {
            public void refreshCards() { calls.add("refresh"); }
            public void onAppItemsChanged() { calls.add("apps"); }
            public void onMemoryBoosted() { calls.add("boosted"); }
            public void onResumed() { calls.add("resumed"); }
            public void onCpuCooled() { calls.add("cooled"); }
        });
        // The memory-boosted flag is set before the left page is shown, so showing it reports a
        // refresh and then the boost; no other callback runs.
        launcher.getLeftScreenCallback().setMemoryBoosted(true);
        // false skips the smooth scroll so the page changes at once; idling runs the callbacks
        // posted for it.
        pager.setCurrentItem(Launcher.PAGE_LEFT, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[refresh, boosted]", calls.toString());
    }

    @Test
    public void crashRestartsThroughAliasOnlyWhenLastRestartIsOverAMinuteOld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();

        BatteryPrefs.putLong(app, "restart_time", now - 59 * 1000);
        Method canRestart = AbcApplication.class.getDeclaredMethod("canRestart");
        canRestart.setAccessible(true);
        // A restart 59 seconds ago is within a minute, so no restart is allowed.
        assertFalse((Boolean) canRestart.invoke(app));

        BatteryPrefs.putLong(app, "restart_time", now - 61 * 1000);
        // Calling the default handler directly runs the crash path without throwing in the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent restart = shadowOf(app).getNextStartedActivity();
        // The restart goes to the package's ZenriNor alias component.
        assertEquals(new ComponentName(app, app.getPackageName() + ".ZenriNor"), restart.getComponent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The restart time is moved to now or later, which arms the one-minute guard again.
        assertTrue(BatteryPrefs.getLong(app, "restart_time", 0L) >= now);
        // The crash is logged at error level under the FirebaseCrash tag.
        assertEquals(Log.ERROR, last(ShadowLog.getLogsForTag("FirebaseCrash")).type);
        // a second crash right after the restart exits instead
        assertFalse((Boolean) canRestart.invoke(app));
    }

    @Test
    public void modelListsInstalledLauncherAppsButHidesTheThemePackage() {
        StartApp.installApp("com.example.browser", "Browser");
        // The theme's own package is installed too, so the filter has something to drop.
        StartApp.installApp("com.zenrinor.theme.clash_of_kings", "Theme");

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        AppInfoList list = launcher.getModel().getAppInfoList();
        // The browser's component ends in .Main, the class name the installed app is looked up by.
        AppInfo browser = list.findByComponent(new ComponentName("com.example.browser", "com.example.browser.Main"));
        assertEquals("Browser", browser.title.toString());
        // The launch intent targets the app's own component.
        assertEquals(browser.componentName, browser.intent.getComponent());
        assertNotNull(browser.iconBitmap);
        // The model's list is the same object AppConstants hands out.
        assertSame(list, AppConstants.getInstance().getAllApps());
        for (AppInfo info : list.apps) {
            assertFalse(info.packageName.equals("com.zenrinor.theme.clash_of_kings"));
        }
        // An unknown component gives null instead of throwing.
        assertNull(list.findByComponent(new ComponentName("com.example.none", "com.example.none.Main")));
    }

    /**
     * Returns the final element; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
