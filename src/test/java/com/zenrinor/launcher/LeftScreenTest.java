/*
 * Robolectric tests for the launcher's left screen, run against a real `Launcher` whose
 * `ViewPager` holds a `LeftScreenLayout`. The card list is read through the layout's
 * `RecyclerView` adapter as a list of view types. Tests change device state (battery readings,
 * memory info, preference timestamps, a stub weather server) and then drain the paused main looper
 * with `idle`, so views are updated before they are checked. Private show rules and the callback's
 * pending flag are reached by reflection. Every preference read or write goes through the one name
 * from `AppConstants.getPrefsName()`, so the tests and the launcher share the same timestamps.
 */
package com.zenrinor.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.leftscreen.LeftScreenCallback;
import com.zenrinor.launcher.leftscreen.LeftScreenController;
import com.zenrinor.launcher.leftscreen.LeftScreenLayout;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;
import com.zenrinor.launcher.leftscreen.info.DateLabels;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.memoryclean.MemoryCleanActivity;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.stubserver.StubServer;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LeftScreenTest {

    /**
     * One application per test; its shadow also queues the activities the code under test starts,
     * and `started` takes them off that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String prefs = AppConstants.getPrefsName();
    /**
     * One minute in milliseconds (60 000). It is a long, so `minutesAgo * MINUTE` is computed in
     * long arithmetic and cannot overflow an int.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due. `idle(0)`
     * runs only the tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 100 ms for the network threads, then their answers on the main thread */
    private static void poll() throws InterruptedException {
        // Background threads run on real time, which the looper clock does not control, so the
        // real sleep has to come before the idle that delivers their results.
        Thread.sleep(100);
        idle(100);
    }

    /**
     * Returns the layout only if the pager has created it as one of its children. Otherwise it
     * returns null. With `show` false the pager just settles, which is enough for the neighbouring
     * left page to exist.
     */
    private static LeftScreenLayout leftScreen(Launcher launcher, boolean show) {
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.launcher_pager);
        if (show) {
            // Jumping without smooth scroll switches pages at once instead of through an
            // animation.
            pager.setCurrentItem(Launcher.PAGE_LEFT, false);
        }
        idle(100);
        // Pager children are not kept in page order, so the layout is found by its type.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof LeftScreenLayout) {
                return (LeftScreenLayout) pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Adapter view types in position order. Their `toString` form, for example "[0, 1, 4]", is
     * what the tests compare.
     */
    private static List<Integer> types(LeftScreenLayout left) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < left.recyclerView.getAdapter().getItemCount(); i++) {
            types.add(left.recyclerView.getAdapter().getItemViewType(i));
        }
        return types;
    }

    private static View card(LeftScreenLayout left, int type) {
        // Finds the first position of the type and returns its bound view. If the type is missing,
        // `indexOf` gives -1 and the lookup fails instead of returning a card.
        return left.recyclerView.findViewHolderForAdapterPosition(types(left).indexOf(type)).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes one entry from the started-activity queue, so calls must follow the order
     * in which activities were started.
     */
    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void battery(int level, int status, int plugged, int tenthsOfDegree) {
        // `idle(0)` lets anything the reading posted to the main looper run before the views are
        // read.
        StartApp.battery(level, status, plugged, tenthsOfDegree);
        idle(0);
    }

    /**
     * With a total of 100 the percent maps directly: `memoryUsed(71)` sets `availMem` to 29, which
     * is 71% used.
     */
    private void memoryUsed(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 100;
        memory.availMem = 100 - percent;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void launcherShowsTheLeftScreenCardsEachAtMostOnce() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        LeftScreenLayout left = leftScreen(launcher, false);
        // Before the left page has been shown, the adapter holds only types 0, 1 and 4.
        assertEquals("[0, 1, 4]", types(left).toString());
        left = leftScreen(launcher, true);
        // The first show inserts 2 and 5 ahead of 4.
        assertEquals("[0, 1, 2, 5, 4]", types(left).toString());
        ((ViewPager) launcher.findViewById(R.id.launcher_pager)).setCurrentItem(Launcher.PAGE_HOME, false);
        // The result is ignored and `left` still points at the first layout instance, so the
        // assertion checks that leaving and showing again added no duplicate 2 or 5.
        leftScreen(launcher, true);
        assertEquals("[0, 1, 2, 5, 4]", types(left).toString());
    }

    @Test
    public void cardsReturnOnlyAfterThirtyMinutesWithMemoryOver70OrTemperatureFrom38() throws Exception {
        LeftScreenLayout left = leftScreen(Robolectric.buildActivity(Launcher.class).setup().get(), false);
        // memory percent or tenths of a degree, minutes since the clean or cool (0: never), shown
        int[][] memoryCases = {{20, 0, 1}, {20, 31, 0}, {70, 31, 0}, {71, 31, 1}, {90, 29, 0}};
        // Temperatures are in tenths of a degree: 379 is not shown and 380 is. The same three
        // columns apply as for memory, so {400, 29, 0} means a cool 29 minutes ago hides the card
        // even at 40.0°.
        int[][] cpuCases = {{200, 0, 1}, {200, 31, 0}, {379, 31, 0}, {380, 31, 1}, {400, 29, 0}};
        for (int[] c : memoryCases) {
            memoryUsed(c[0]);
            // The row is used as the failure message, so a failing case names itself.
            assertEquals(Arrays.toString(c), c[2] == 1, shows(left, "shouldShowMemoryCard", "left_screen_clean", c[1]));
        }
        for (int[] c : cpuCases) {
            // The temperature reaches the rule only through a battery reading, so level and status
            // stay fixed while the fourth argument varies.
            battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, c[0]);
            assertEquals(Arrays.toString(c), c[2] == 1, shows(left, "shouldShowCpuCard", "left_screen_cool", c[1]));
        }
    }

    /**
     * Writes the key (0 for "never", else now minus the minutes, e.g. 31 gives now − 1 860 000
     * ms), then calls the private no-argument rule by name and unboxes its Boolean.
     */
    private boolean shows(LeftScreenLayout left, String rule, String key, int minutesAgo) throws Exception {
        Prefs.put(app, prefs, key, minutesAgo == 0 ? 0 : System.currentTimeMillis() - minutesAgo * MINUTE);
        Method method = LeftScreenLayout.class.getDeclaredMethod(rule);
        method.setAccessible(true);
        return (Boolean) method.invoke(left);
    }

    @Test
    public void callbackReplaysEachRequestOnceOnTheNextShow() {
        final List<String> calls = new ArrayList<String>();
        LeftScreenCallback callback = new LeftScreenCallback();
        callback.setListener(new LeftScreenController() {
            public void refreshCards() { calls.add("refresh"); }
            public void onAppItemsChanged() { calls.add("apps"); }
            public void onMemoryBoosted() { calls.add("boosted"); }
            public void onResumed() { calls.add("resumed"); }
            public void onCpuCooled() { calls.add("cooled"); }
        });
        // The three pending requests are set before any show, so the first `onShow` must replay
        // all of them after the refresh, and the second must find them cleared.
        callback.setAppItemChanged(true);
        callback.setMemoryBoosted(true);
        callback.setCpuCoolRequested(true);
        callback.onShow(true);
        callback.onShow(true);
        // `onResumed` never appears, so `onShow` does not route through it.
        assertEquals("[refresh, apps, boosted, cooled, refresh]", calls.toString());
    }

    @Test
    public void headCardFollowsTheBatteryUntilTheLauncherGoes() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        // The head card is type 0 and is bound without showing the left page. The same view is
        // read after every battery change.
        View head = card(leftScreen(controller.get(), false), 0);

        // With no stored history the 50% estimate reads "14 hours ", and the trailing space is
        // part of the text.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300);
        assertEquals("14 hours ", text(head, R.id.battery_time_value));
        assertEquals(app.getString(R.string.remain_use_string), text(head, R.id.battery_time_des));
        // 80% to 78% in 20 minutes: 10 minutes a percent, 78% last 13 hours
        Prefs.put(app, prefs, "left_screen_battery_percent", 80);
        Prefs.put(app, prefs, "last_battery_change_time", System.currentTimeMillis() - 20 * MINUTE);
        battery(78, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300);
        // The one-second tolerance covers the clock moving between writing the timestamp and the
        // launcher computing the average.
        assertEquals(10 * MINUTE, Prefs.getLong(app, prefs, "battery_average_time"), 1000);
        assertEquals("13 hours ", text(head, R.id.battery_time_value));

        // Charging on AC switches the value to a time-to-full text and the description to the
        // charging string.
        battery(64, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 300);
        assertEquals("Full in 0h 43min", text(head, R.id.battery_time_value));
        assertEquals(app.getString(R.string.remain_charge_string), text(head, R.id.battery_time_des));
        // Full status shows the percentage itself, not a time.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 300);
        assertEquals("100%", text(head, R.id.battery_time_value));
        assertEquals(app.getString(R.string.battery_full_time_des), text(head, R.id.battery_time_des));

        // Counts the battery receivers before teardown. Afterwards exactly one fewer remains, so
        // destroying the launcher unregisters its own receiver and no others.
        int receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size();
        controller.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void weatherCardShowsTheDayLabelsWithTheServiceDownAndThePlaceWhenItAnswers() throws Exception {
        StubServer server = StubServer.start(new File("stubs/catalog"));
        // The server is started and stopped at once, so its URL points at nothing and every
        // weather request fails.
        server.stop();
        // The code under test reads its server address from the system property named by
        // `ImageLoaderHelper.SERVER_PROPERTY`.
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server.getUrl());
        LeftScreenLayout left = leftScreen(Robolectric.buildActivity(Launcher.class).setup().get(), false);
        // Waits up to 50 polls, about 5 s of real time, for two `WeatherModel` log entries. The
        // loop stops early once both appear.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("WeatherModel").size() < 2; i++) poll();
        assertEquals(2, ShadowLog.getLogsForTag("WeatherModel").size());
        String[] labels = DateLabels.getWeekdays(new Date(), app);
        // Even with no forecast, the fifth day slot carries the fifth weekday label.
        assertEquals(labels[4], text(card(left, 1).findViewById(R.id.daily_five), R.id.daily_forecast_date));

        // A fresh server and a fresh launcher, so the weather request is made again and this time
        // gets an answer.
        server = StubServer.start(new File("stubs/catalog"));
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server.getUrl());
        try {
            left = leftScreen(Robolectric.buildActivity(Launcher.class).setup().get(), false);
            // The city field is empty until the answer has been bound, so the wait stops on its
            // first text.
            for (int i = 0; i < 50 && text(card(left, 1), R.id.curr_city).isEmpty(); i++) poll();
            View weather = card(left, 1);
            assertEquals("London", text(weather, R.id.curr_city));
            // The current temperature is an optional minus sign, digits and a degree sign. The
            // range below uses two such values joined by "~".
            assertTrue(text(weather, R.id.curr_temp).matches("-?\\d+°"));
            int[] days = {R.id.daily_one, R.id.daily_two, R.id.daily_three, R.id.daily_four, R.id.daily_five};
            for (int i = 0; i < 5; i++) {
                View day = weather.findViewById(days[i]);
                assertEquals(labels[i], text(day, R.id.daily_forecast_date));
                assertTrue(text(day, R.id.daily_temp_range).matches("-?\\d+°~-?\\d+°"));
            }
        } finally {
            // Only the second server needs stopping here, because the first was stopped when it
            // started.
            server.stop();
        }
    }

    @Test
    public void boostAndCoolOpenTheirScreensAndTheirCardsGoOnReturn() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        LeftScreenLayout left = leftScreen(controller.get(), true);

        // The memory card (type 2) is only present after a show, which is why this test shows the
        // left page first.
        card(left, 2).findViewById(R.id.boost_btn).performClick();
        assertTrue(Prefs.getLong(app, prefs, "left_screen_clean") > 0);
        started(MemoryCleanActivity.class);
        // The pause, stop, restart and resume cycle stands for coming back from the started
        // screen, and the card list is checked only after that resume.
        controller.pause().stop().restart().resume();
        idle(1000);
        assertEquals("[0, 1, 5, 4]", types(left).toString());

        card(left, 5).findViewById(R.id.left_screen_cool_btn).performClick();
        // The cooler is started with `leftScreen` true, which is how it knows the request came
        // from this card.
        assertTrue(started(CpuScanActivity.class).getBooleanExtra("leftScreen", false));
        controller.pause().stop().restart().resume();
        idle(100);
        // Both tool cards are gone, leaving the list as it was before the first show.
        assertEquals("[0, 1, 4]", types(left).toString());
    }

    @Test
    public void appManagerUninstallsTheSelectedAppsAndDropsTheRemovedOnes() throws Exception {
        StartApp.installApp("com.example.browser", "Browser");
        StartApp.installApp("com.example.camera", "Camera");
        StartApp.deviceState();
        // `|=` keeps the app's existing flags and adds the system flag, so Camera counts as a
        // system app while Browser does not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.camera")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        card(leftScreen(launcher, true), 4).findViewById(R.id.app_btn).performClick();
        // The activity is built from the intent the card started, so any extras the launcher put
        // on it reach it.
        ActivityController<AppManageActivity> controller =
                Robolectric.buildActivity(AppManageActivity.class, started(AppManageActivity.class)).setup();
        // The manager fills its list after a delay, and 1.5 s of looper time is enough for it to
        // be bound.
        idle(1500);
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        // Position 0 is a header showing free space. The apps follow from position 1, here Browser
        // then Camera.
        assertEquals("12G", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.available_space_value));
        View browser = list.findViewHolderForAdapterPosition(1).itemView;
        View camera = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(Arrays.asList("Browser", "28M", "Camera", "24M"), Arrays.asList(text(browser, R.id.app_title),
                text(browser, R.id.app_size), text(camera, R.id.app_title), text(camera, R.id.app_size)));
        View uninstall = controller.get().findViewById(R.id.btn_uninstall);

        // With only the system app selected, uninstall shows a toast and starts nothing.
        camera.performClick();
        uninstall.performClick();
        assertEquals(app.getString(R.string.uninstall_system_app_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        camera.performClick();
        browser.performClick();
        uninstall.performClick();
        // The only started activity is a delete for Browser, whose package is the scheme-specific
        // part of the `package:` URI.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("com.example.browser", delete.getData().getSchemeSpecificPart());

        // The activity and the package are both removed from the package manager before the
        // removal broadcast, so a reload can no longer find them.
        shadowOf(app.getPackageManager()).removeActivity(
                new android.content.ComponentName("com.example.browser", "com.example.browser.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.example.browser");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.browser")));
        // `idle(0)` delivers the broadcast to the launcher and the manager.
        idle(0);
        // The pause and resume makes the manager reload, and the 1.5 s wait lets the new list
        // bind.
        controller.pause().resume();
        idle(1500);
        // Three items remain, and Camera has moved up from position 2 to position 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Camera", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.app_title));
        // the launcher saw the removal: the app-manage card animates on the next show
        Field changed = LeftScreenCallback.class.getDeclaredField("appItemChanged");
        changed.setAccessible(true);
        assertTrue((Boolean) changed.get(launcher.getLeftScreenCallback()));
        // and lists the apps again without it
        assertNull(launcher.getModel().getAppInfoList().findByComponent(
                new android.content.ComponentName("com.example.browser", "com.example.browser.Main")));
    }

    @Test
    public void appManagerRowOfAnAppThePackageManagerNoLongerFindsIsStillBound() {
        StartApp.installApp("com.example.browser", "Browser");
        StartApp.deviceState();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // just removed: the launcher still lists it
        shadowOf(app.getPackageManager()).removePackage("com.example.browser");
        card(leftScreen(launcher, true), 4).findViewById(R.id.app_btn).performClick();
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class, started(AppManageActivity.class)).setup().get();
        idle(1500);
        // Position 1 holds the app that no longer exists.
        View browser = ((RecyclerView) manage.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Browser", text(browser, R.id.app_title));
        browser.performClick();
        // The row still binds and still toggles its checkbox even though its package cannot be
        // looked up.
        assertTrue(((android.widget.CheckBox) browser.findViewById(R.id.checkbox)).isChecked());
    }
}
