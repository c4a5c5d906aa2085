/*
 * Tests AdManager, the singleton that fetches a remote config, marks hot apps, applies the battery
 * lock and simple locker switches, and decides when its interstitial must be reloaded. Each test
 * starts from a fresh instance by nulling the static instance field. Private fields and methods
 * are read, set and called through reflection. Tests that need the config start a StubServer on
 * the stubs/catalog folder, set ImageLoaderHelper's server property to its URL, install two apps,
 * build the Launcher, and then pump the main looper until the config has been applied.
 */
package com.zenrinor.launcher;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenrinor.launcher.util.AdManager;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.zenrinor.stubserver.StubServer;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private StubServer server;

    @Before
    public void newAdManager() throws Exception {
        // Nulling the static field makes the next getInstance build a new AdManager, so fields set
        // by an earlier test do not carry over.
        field("instance").set(null, null);
    }

    @After
    public void stopServer() {
        // Only tests that called startLauncherWithServer have a server to stop.
        if (server != null) {
            server.stop();
        }
    }

    private Launcher startLauncherWithServer() throws Exception {
        // The path is relative to the working directory the tests run in.
        server = StubServer.start(new File("stubs/catalog"));
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server.getUrl());
        // The config marks the browser as hot and leaves the camera out, as the later asserts
        // check.
        StartApp.installApp("com.example.browser", "Browser");
        StartApp.installApp("com.example.camera", "Camera");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Polls at most 200 times with a 25 ms sleep each, about five seconds, idling the main
        // looper so callbacks posted to it can run. It stops as soon as the status turns on; if it
        // never does, the test goes on and its asserts fail.
        for (int i = 0; i < 200 && !AdManager.getInstance(app).isStatusOn(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return launcher;
    }

    @Test
    public void launcherStartFetchesThemeConfigAndAppliesIt() throws Exception {
        // The local simple locker switch starts on, so reading it as off after start shows that
        // the config turned it off.
        BatteryPrefs.putBoolean(app, "simple_locker_open_key", true);
        startLauncherWithServer();

        AdManager adManager = AdManager.getInstance(app);
        assertTrue(adManager.isStatusOn());
        assertTrue(adManager.isHotApp("com.example.browser"));
        assertFalse(adManager.isHotApp("com.example.camera"));
        // pokemon2: "bl" true turns the battery lock on, "fsl" 0 forces the simple locker off
        assertTrue(BatteryPrefs.isLockEnabled(app));
        assertFalse(BatteryPrefs.isSimpleLockerEnabled(app));
        // The default of -1 means never fetched; any positive time shows the fetch was recorded.
        assertTrue(Prefs.getLong(app, AppConstants.getPrefsName(), "fetch_remote_config_time", -1L) > 0);
    }

    @Test
    public void hotSampledAppStartsWhenTheAdFailsOthersAtOnce() throws Exception {
        Launcher launcher = startLauncherWithServer();
        // the two apps sit in the dock
        ViewGroup hotseat = (ViewGroup) launcher.findViewById(R.id.hotseat);

        // prob 2: sampled on an odd millisecond; a click that misses it starts the app at once
        Intent browser = null;
        boolean deferred = false;
        // The busy-wait lines the click up with an odd millisecond, but the clock can tick to an
        // even one before AdManager samples it, so the click is retried up to 50 times until one
        // is deferred.
        for (int i = 0; i < 50 && !deferred; i++) {
            while (System.currentTimeMillis() % 2 != 1) {
                Thread.yield();
            }
            browser = click(hotseat, "com.example.browser");
            deferred = shadowOf(launcher).getNextStartedActivity() == null;
        }
        assertTrue(deferred);
        // A deferred click keeps its intent in the click record instead of starting it.
        assertEquals(browser, AdManager.getInstance(app).getClickRecord().intent);
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs its pending work, the recorded browser intent has been
        // started.
        assertEquals(browser.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());

        Intent camera = click(hotseat, "com.example.camera");
        // The camera is not hot, so its click starts the app at once with no looper work.
        assertEquals(camera.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());

        // With probability set to 1, the hot browser click also starts its app immediately.
        field("probability").set(AdManager.getInstance(app), 1);
        click(hotseat, "com.example.browser");
        assertEquals(browser.getComponent(), shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    /**
     * Finds the dock child whose tag's package matches, clicks it and returns that AppInfo's
     * intent; an app not in the dock fails with an AssertionError naming the package.
     */
    private static Intent click(ViewGroup hotseat, String packageName) {
        for (int i = 0; i < hotseat.getChildCount(); i++) {
            AppInfo info = (AppInfo) hotseat.getChildAt(i).getTag();
            if (info.packageName.equals(packageName)) {
                hotseat.getChildAt(i).performClick();
                return info.intent;
            }
        }
        throw new AssertionError(packageName);
    }

    @Test
    public void serverOverrideSetsSwitchOtherwiseRemoteOnlyTurnsItOn() throws Exception {
        // override, remote switch, local switch -> local switch after
        assertSwitches(1, false, false, true);
        // Override 1 turns both switches on and 0 turns them off, whatever the remote and local
        // values.
        assertSwitches(0, true, true, false);
        // With override -1 a switch ends on when remote or local is on: true/false and false/true
        // give true, false/false gives false.
        assertSwitches(-1, true, false, true);
        assertSwitches(-1, false, true, true);
        assertSwitches(-1, false, false, false);
    }

    private void assertSwitches(int override, boolean remote, boolean local, boolean expected) throws Exception {
        AdManager adManager = AdManager.getInstance(app);
        // Both features get the same override and remote value through fields named
        // batteryLockOverride, batteryLockEnabled, simpleLockerOverride and simpleLockerEnabled.
        for (String name : new String[] {"batteryLock", "simpleLocker"}) {
            field(name + "Override").set(adManager, override);
            field(name + "Enabled").set(adManager, remote);
        }
        // The local values live in BatteryPrefs under these two keys, and both are read back
        // through BatteryPrefs after the call.
        BatteryPrefs.putBoolean(app, "settings_battery_lock_key", local);
        BatteryPrefs.putBoolean(app, "simple_locker_open_key", local);
        call(adManager, "applyRemoteSwitches");
        assertEquals(expected, BatteryPrefs.isLockEnabled(app));
        assertEquals(expected, BatteryPrefs.isSimpleLockerEnabled(app));
    }

    @Test
    public void configIsFetchedAgainAfterAnHourOrWhileTheHotListIsEmpty() throws Exception {
        // While remoteHosts is empty a fetch is due, even when the last one was just now.
        assertTrue(fetchedAgo(0));
        ((Set) field("remoteHosts").get(AdManager.getInstance(app))).add("com.example.browser");
        // With a host in remoteHosts only the hour rule applies: 3,590,000 ms (59 min 50 s) is too
        // soon, and 3,600,000 ms, exactly one hour, fetches again.
        assertFalse(fetchedAgo(0));
        assertFalse(fetchedAgo(3590000));
        assertTrue(fetchedAgo(3600000));
    }

    private boolean fetchedAgo(long millis) throws Exception {
        // Stores a last-fetch time the given number of milliseconds in the past, then asks the
        // private check.
        Prefs.putLong(app, AppConstants.getPrefsName(), "fetch_remote_config_time", System.currentTimeMillis() - millis);
        return (Boolean) call(AdManager.getInstance(app), "shouldFetchConfig");
    }

    @Test
    public void adNeedsReloadWhenMissingUnloadedAnHourOldOrShownTenMinutesAgo() throws Exception {
        AdManager adManager = AdManager.getInstance(app);
        // With no interstitial at all a reload is needed.
        assertTrue(adManager.needsReload());
        adManager.interstitialAd = new com.facebook.ads.InterstitialAd(app, "test");
        // An interstitial that exists but never reported loading still needs a reload.
        assertTrue(adManager.needsReload());
        adManager.onAdLoaded(new com.facebook.ads.InterstitialAd(app, "other"));
        // onAdLoaded for a different ad object does not count as loading the current one.
        assertTrue(adManager.needsReload());
        adManager.onAdLoaded(adManager.interstitialAd);
        assertFalse(adManager.needsReload());
        // A load time 3,610,000 ms back, one hour and ten seconds, makes the loaded ad stale.
        field("adLoadTime").set(adManager, System.currentTimeMillis() - 3610000);
        assertTrue(adManager.needsReload());

        // Reloading resets the load time before the ad is shown.
        adManager.onAdLoaded(adManager.interstitialAd);
        adManager.onAdShown(adManager.interstitialAd);
        // Shown 590,000 ms (9 min 50 s) ago needs no reload; shown 610,000 ms (10 min 10 s) ago
        // does.
        field("adShowTime").set(adManager, System.currentTimeMillis() - 590000);
        assertFalse(adManager.needsReload());
        field("adShowTime").set(adManager, System.currentTimeMillis() - 610000);
        assertTrue(adManager.needsReload());
    }

    /**
     * Looks the name up on AdManager itself and makes the private field accessible.
     */
    private static Field field(String name) throws Exception {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Invokes a private no-argument method and returns its boxed result.
     */
    private static Object call(AdManager adManager, String name) throws Exception {
        Method method = AdManager.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(adManager);
    }
}
