/*
 * Robolectric tests for the charging screen (`BatteryActivity`), the simple locker
 * (`SimpleLockerActivity`), and the memory-clean and CPU-cool screens they lead to. A test first
 * sets device state, such as a battery reading, preference flags and timestamps, or the start
 * harness's running apps. It then starts the screen, either directly or through the broadcast or
 * `…IfNeeded` call that launches it, and drains the main looper before reading views, logs or
 * preferences. Ads are observed only through the `AdLoader` log, and kills through the shadow
 * `ActivityManager`. `BatteryPrefs` holds the lock settings and ad times, while `Prefs` under the
 * launcher's name holds the clean and cool timestamps the screens share.
 */
package com.zenrinor.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenrinor.launcher.battery.activity.BatteryActivity;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.launcher.battery.view.SwipeBackActivity;
import com.zenrinor.launcher.simplelocker.SimpleLockerActivity;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.memoryclean.MemoryCleanActivity;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String prefs = AppConstants.getPrefsName();

    /**
     * Sends the reading through the start harness, then runs what it posted so the open screens
     * reflect it.
     */
    private void battery(int level, int status, int plugged, int tenthsOfDegree) {
        StartApp.battery(level, status, plugged, tenthsOfDegree);
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next started intent, checks its class, and builds the activity from that exact
     * intent so its extras arrive. `setup` runs it through create, start and resume.
     */
    private <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /**
     * A synthetic drag at mid height from 80% of the width to `toX`, in four equal moves 10 ms
     * apart. With width 1000 and `toX` 0, the moves go to 600, 400, 200 and 0, and the up comes at
     * 50 ms.
     */
    private static void swipe(SwipeBackActivity activity, float toX) {
        View view = activity.getSwipeBackHelper();
        long t = SystemClock.uptimeMillis();
        float fromX = view.getWidth() * 0.8f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // The second of looper time lets the swipe-back animation finish and any `finish` call
        // happen before the test checks.
        idle(1000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The test has no working ad source, so a load ends in an "onError: <placement>" log line.
     * Finding that line for the placement counts as the ad having been requested.
     */
    private static boolean adAsked(String placement) {
        return ShadowLog.getLogsForTag("AdLoader").toString().contains("onError: " + placement);
    }

    /** the activity the broadcast started, or null */
    private String started(String action) {
        // The next started activity is popped after the broadcast, so an earlier unpopped start
        // would be returned instead. Each check here therefore leaves the queue empty.
        app.sendBroadcast(new Intent(action));
        idle(0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherStartsTheLockScreensOnlyWhileTheirSettingsAllow() {
        // The launcher must exist, because the broadcasts in this test only start screens through
        // what it registers.
        Robolectric.buildActivity(Launcher.class).setup();
        assertNull(started(Intent.ACTION_POWER_CONNECTED));
        assertNull(started(Intent.ACTION_SCREEN_OFF));

        BatteryPrefs.putBoolean(app, "settings_battery_lock_key", true);
        BatteryPrefs.putBoolean(app, "simple_locker_open_key", true);
        assertEquals(BatteryActivity.class.getName(), started(Intent.ACTION_POWER_CONNECTED));
        assertEquals(SimpleLockerActivity.class.getName(), started(Intent.ACTION_SCREEN_OFF));
        StartApp.installApp("com.zenrinor.locker", "Locker");
        // Once the package `com.zenrinor.locker` is installed, screen-off no longer starts the
        // simple locker even though its setting is on.
        assertNull(started(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void chargingScreenShowsTheBatteryAndIsSwipedAway() {
        // The reading must come before the start, so the screen opens on 85% charging at 35.0°.
        battery(85, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 350);
        BatteryPrefs.putBoolean(app, "settings_battery_lock_key", true);
        BatteryActivity.startIfNeeded(app);
        BatteryActivity activity = startNext(BatteryActivity.class);
        assertEquals("85%", text(activity, R.id.battery_charging_percent));
        assertEquals("Full in 0h 18min", text(activity, R.id.battery_charging_time));
        // While charging, the centre percentage is hidden and the charging percent and time are
        // shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.battery_center_percent_ll).getVisibility());

        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 350);
        assertEquals("Battery is full", text(activity, R.id.battery_charging_time));
        // Charging status with no plug source hides the time-to-full text.
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING, 0, 350);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.battery_charging_time).getVisibility());
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 350);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_center_percent_ll).getVisibility());
        // Discharging brings back the centre percentage, which is shown without a "%" sign.
        assertEquals("50", text(activity, R.id.battery_center_percent_tv));

        swipe(activity, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chargingStagesColourTheirTextsFrom80And95() {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        int[] stages = {R.id.battery_progress_speed, R.id.battery_progress_continuous, R.id.battery_progress_trickle};
        // Each row holds a level and the number of stages tinted. At 94 the row is {94, 2}, so
        // stages 0 and 1 share the tint and stage 2 stays white. The tint boundaries are at 80 and
        // 95.
        int[][] tinted = {{79, 1}, {80, 2}, {94, 2}, {95, 3}};
        for (int[] row : tinted) {
            battery(row[0], BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 300);
            for (int i = 0; i < stages.length; i++) {
                // The tint is taken from stage 0 itself, so the test does not depend on a
                // particular colour value.
                int expected = i < row[1] ? color(activity, stages[0]) : Color.WHITE;
                assertEquals(row[0] + "% stage " + i, expected, color(activity, stages[i]));
            }
            // Stage 0 is never white, otherwise the comparison above would pass trivially.
            assertTrue(color(activity, stages[0]) != Color.WHITE);
        }
    }

    @Test
    public void lockSettingSwitchWritesWhatBatteryPrefsReadsAndBackCloses() {
        BatteryPrefs.putBoolean(app, "settings_battery_lock_key", true);
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        idle(0);
        ((Toolbar) activity.findViewById(R.id.battery_toolbar)).getMenu().performIdentifierAction(R.id.battery_action_settings, 0);
        idle(0);
        // The settings action pushes one fragment onto the back stack, and while it is there a
        // swipe does not finish the screen.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        swipe(activity, 0);
        assertFalse(activity.isFinishing());

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Clicking the first row switches the lock off, which `BatteryPrefs.isLockEnabled` must
        // then read as false.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(0);
        assertFalse(BatteryPrefs.isLockEnabled(activity));
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getSentHits();
        // The newest hit's "ea" entry records the closing action.
        assertEquals("battery_close_action", hits.get(hits.size() - 1).get("ea"));

        activity.findViewById(R.id.title_back).performClick();
        idle(0);
        // The title's back button pops the fragment, after which a swipe finishes the activity
        // again.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        swipe(activity, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adIsAskedForOnlyADayAfterTheLastOne() {
        // One day is 86 400 000 ms. The two phases set the last ad time one minute short of a day
        // ago and then one minute past it.
        long day = 24 * 3600 * 1000L;
        BatteryPrefs.putLong(app, "SHOW_ADS_KEY", System.currentTimeMillis() - day + 60000);
        BatteryPrefs.putLong(app, "SHOW_SIMPLE_LOCKER_ADS_KEY", System.currentTimeMillis() - day + 60000);
        Robolectric.buildActivity(BatteryActivity.class).setup();
        Robolectric.buildActivity(SimpleLockerActivity.class).setup();
        idle(0);
        assertFalse(adAsked("battery_charging_native"));
        assertFalse(adAsked("simple_locker_native"));

        BatteryPrefs.putLong(app, "SHOW_ADS_KEY", System.currentTimeMillis() - day - 60000);
        BatteryPrefs.putLong(app, "SHOW_SIMPLE_LOCKER_ADS_KEY", System.currentTimeMillis() - day - 60000);
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        Robolectric.buildActivity(SimpleLockerActivity.class).setup();
        idle(0);
        assertTrue(adAsked("battery_charging_native"));
        assertTrue(adAsked("simple_locker_native"));
        // After the failed request the charging screen's ad container is GONE.
        assertEquals(View.GONE, battery.findViewById(R.id.battery_ad_main_ll).getVisibility());
    }

    @Test
    public void lockerShowsReadingsOpensCpuScanAndUnlocksOnSwipe() {
        // 392 tenths of a degree is displayed as "39˚C". Later 385 becomes "38˚C", so the reading
        // is truncated to whole degrees, not rounded.
        battery(64, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 392);
        BatteryPrefs.putBoolean(app, "simple_locker_open_key", true);
        SimpleLockerActivity.launchIfNeeded(app);
        SimpleLockerActivity locker = startNext(SimpleLockerActivity.class);
        assertFalse(text(locker, R.id.simple_locker_date).isEmpty());
        assertEquals("64%", text(locker, R.id.simple_locker_cup_battery_pb_tv));
        assertEquals("39˚C", text(locker, R.id.simple_locker_temp_pb_tv));
        // At 39 the temperature text is warning red, and at 38 below it is white.
        assertEquals(app.getResources().getColor(R.color.main_page_warning_red), color(locker, R.id.simple_locker_temp_pb_tv));
        battery(64, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 385);
        assertEquals("38˚C", text(locker, R.id.simple_locker_temp_pb_tv));
        assertEquals(Color.WHITE, color(locker, R.id.simple_locker_temp_pb_tv));

        locker.findViewById(R.id.simple_locker_temp_pb).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CpuScanActivity.class.getName(), scan.getComponent().getClassName());
        // The cooler receives the whole degrees currently displayed, 38, not the earlier 39.
        assertEquals(38, scan.getIntExtra("temperature", 0));

        swipe(locker, 0);
        assertTrue(locker.isFinishing());
    }

    @Test
    public void lockerLowersCpuAndTemperatureForAMinuteAfterACleanUp() {
        battery(64, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 420);
        SimpleLockerActivity locker = Robolectric.buildActivity(SimpleLockerActivity.class).setup().get();
        long now = System.currentTimeMillis();
        // A clean 30 s ago is within the one-minute window.
        Prefs.putLong(app, prefs, "clear_time", now - 30000);
        Prefs.putInt(app, prefs, "last_cpu", 45);
        locker.onCpuUsageChanged(70);
        // Inside the window the raw 70% is replaced by one less than the stored `last_cpu`: 45
        // gives 44. The temperature works the same way, with 30 giving 29 in place of 42.
        assertEquals("44%", text(locker, R.id.simple_locker_cup_pb_tv));
        Prefs.putInt(app, prefs, "last_temperature", 30);
        locker.onTemperatureChanged(42);
        assertEquals("29˚C", text(locker, R.id.simple_locker_temp_pb_tv));

        // At 61 s the window has passed and the raw readings are shown again.
        Prefs.putLong(app, prefs, "clear_time", now - 61000);
        locker.onCpuUsageChanged(70);
        assertEquals("70%", text(locker, R.id.simple_locker_cup_pb_tv));
        locker.onTemperatureChanged(42);
        assertEquals("42˚C", text(locker, R.id.simple_locker_temp_pb_tv));
    }

    /** the start harness's device, whose own package runs last: the last one killed shows it was skipped */
    private ActivityManager runningApps() {
        StartApp.deviceState();
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Test
    public void memoryCleanKillsShownBackgroundAppsAfterTheScanAndRecordsTheTime() {
        ActivityManager am = runningApps();
        MemoryCleanActivity clean = Robolectric.buildActivity(MemoryCleanActivity.class).setup().get();
        idle(1000);
        // Nothing has been killed one second in, and no clean time has been written yet.
        assertNull(shadowOf(am).getBackgroundPackage());
        assertEquals(0L, Prefs.getLong(app, prefs, "clear_time"));
        // This brings the total to 2.5 s after setup, by which point the scan has finished and the
        // kills are done.
        idle(1500);
        // The last background kill is Camera, so the app's own package, which runs last, was
        // skipped.
        assertEquals("com.example.camera", shadowOf(am).getBackgroundPackage());
        assertTrue(text(clean, R.id.memory_clean_status).contains("2 apps closed"));
        assertTrue(Prefs.getLong(app, prefs, "clear_time") > 0);
    }

    @Test
    public void cpuCoolerCoolsAndRecordsTheLeftScreenCoolOnlyForTheLeftScreen() {
        ActivityManager am = runningApps();
        CpuScanActivity scan = Robolectric.buildActivity(CpuScanActivity.class,
                new Intent(app, CpuScanActivity.class).putExtra("temperature", 41)).setup().get();
        assertEquals("41˚C", text(scan, R.id.cpu_scan_temperature));
        idle(2500);
        assertEquals("com.example.camera", shadowOf(am).getBackgroundPackage());
        assertEquals("Cooled down: 2 apps closed", text(scan, R.id.cpu_scan_status));
        assertTrue(Prefs.getLong(app, prefs, "clear_time") > 0);
        // Without the `leftScreen` extra only `clear_time` is written, and `left_screen_cool`
        // stays 0.
        assertEquals(0L, Prefs.getLong(app, prefs, "left_screen_cool"));

        Robolectric.buildActivity(CpuScanActivity.class,
                new Intent(app, CpuScanActivity.class).putExtra("leftScreen", true)).setup();
        idle(2500);
        // With `leftScreen` true, the cool time that the left screen's card rule reads is also
        // written.
        assertTrue(Prefs.getLong(app, prefs, "left_screen_cool") > 0);
    }
}
