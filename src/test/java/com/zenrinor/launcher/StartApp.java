/*
 * Brings the app up in Robolectric on a simulated phone and records what it shows. StubServer is
 * started on a catalog folder and its URL is handed to ImageLoaderHelper. The package manager,
 * battery, memory, storage and wallpaper are then filled in before the chosen activity is built
 * with extras parsed from system properties. A Volley listener counts requests in flight, and that
 * count holds back each -Dclick tap and the final layout loop, so the screenshot is drawn only
 * once the answers have come in. Taps that open one of the app's own screens move the run to that
 * activity, intents resolved to other apps are printed, and stopServer runs after the test.
 */
package com.zenrinor.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start harness: starts the activity named by -Dactivity (default the launcher) with the
 * string extras of -Dextras ("key=value;key=value"), after starting the stand-in server on the
 * catalog of -Dcatalog (default stubs/catalog); writes target/screens/<name>.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = StartApp.ShadowWallpaperDrawable.class)
public class StartApp {

    /**
     * the wallpaper as a drawable, as a device gives it (Robolectric's WallpaperManager has none)
     */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperDrawable extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Reads the bitmap ShadowWallpaperManager holds for the system wallpaper. With none
            // set, getDrawable gives null; otherwise the bitmap is wrapped with the application's
            // resources so their density applies to it.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    /**
     * Kept in a field so stopServer can stop it after the test even when the test fails; it stays
     * null if start throws.
     */
    private StubServer server;

    @Test
    public void start() throws Exception {
        // The catalog path is relative to the working directory, and the server must be up before
        // its URL is published on the next line.
        server = StubServer.start(new File(System.getProperty("catalog", "stubs/catalog")));
        // Set before any activity is built, so the app's requests made during creation already go
        // to this server.
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server.getUrl());

        // Two ordinary apps with launcher entries; their labels also set the apk sizes, 7 and 6
        // letters giving 28 MiB and 24 MiB.
        installApp("com.example.browser", "Browser");
        installApp("com.example.camera", "Camera");
        // the system apps the app hands intents to: the package installer and the live wallpaper chooser
        IntentFilter delete = new IntentFilter(Intent.ACTION_DELETE);
        // Without the package scheme the filter would not match ACTION_DELETE intents carrying a
        // package: URI, so the uninstall intent would resolve to nothing.
        delete.addDataScheme("package");
        systemApp("com.android.packageinstaller", delete);
        systemApp("com.android.wallpaper.livepicker", new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER));
        // Battery, running processes, memory and storage are set before the activity is created,
        // so its first reads of them see these values.
        deviceState();
        // its wallpaper: a plain dark teal
        Bitmap wallpaper = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xFF00505A);
        // Set through the shadowed manager, so ShadowWallpaperDrawable above returns this bitmap
        // as the wallpaper drawable.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
        installLiveWallpaper("com.example.waves", "Waves");
        installThemePack();
        // the app holds its storage permission; an intent no app of the device takes fails
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From here on, a startActivity whose intent matches no registered activity throws instead
        // of being recorded, which is why the system apps above are registered first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Defaults to Launcher; the class named must be on the test classpath and extend Activity,
        // or forName or asSubclass throws.
        Class<? extends Activity> activityClass = Class.forName(System.getProperty("activity", Launcher.class.getName()))
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        String extras = System.getProperty("extras", "");
        // Example: -Dextras="a=1;b=x=y;c" gives a="1" and b="x=y", since only the first '='
        // splits. "c", and a pair starting with '=', have split at most 0 and are dropped. An
        // empty property splits to one empty string, which is dropped the same way.
        for (String pair : extras.split(";")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                intent.putExtra(pair.substring(0, split), pair.substring(split + 1));
            }
        }
        // the app's Volley requests not answered yet
        final AtomicInteger pending = new AtomicInteger();
        // Added before any activity is built, so requests sent during creation are counted on the
        // queue ImageLoaderHelper hands out.
        ImageLoaderHelper.getRequestQueue(RuntimeEnvironment.getApplication()).addRequestEventListener(
                new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        // QUEUED adds one and FINISHED subtracts one, so the count falls back to
                        // zero once every queued request has finished; other events leave it
                        // unchanged.
                        pending.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1
                                : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0);
                    }
                });
        if (activityClass != Launcher.class) {
            // the app's other screens are opened from the launcher, which runs first
            Robolectric.buildActivity(Launcher.class).setup();
        }
        // setup runs the activity through creation, resume and visibility; the idle that follows
        // runs what it posted to the main looper.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (System.getProperty("page") != null) {
            // -Dpage=N: the launcher's pager turned to page N (0: the left screen), 2 s for the server's answers
            ((android.support.v4.view.ViewPager) activity.findViewById(com.zenrinor.theme.clash_of_kings.R.id.launcher_pager))
                    .setCurrentItem(Integer.getInteger("page"), false);
            // Each round sleeps 100 ms of real time for the server's threads and advances the
            // paused main looper 100 ms, so 20 rounds give 2 s of both.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        }
        // -Dclick=<id name>[,<id name>...]: taps those views in turn, each once the app's requests
        // are answered, then lets its animations run
        for (String click : System.getProperty("click", "").split(",")) {
            // Empty entries, as from no -Dclick at all or a trailing comma, are skipped.
            if (click.isEmpty()) {
                continue;
            }
            // Waits while requests are in flight, at most 100 rounds of 50 ms, about 5 s; after
            // that the tap goes ahead with requests still pending.
            for (int i = 0; i < 100 && pending.get() > 0; i++) {
                Thread.sleep(50);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // The id is looked up by its resource name in the app's own package, so -Dclick takes
            // bare id names.
            View view = activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()));
            // as on a device, a tap on a view that takes no clicks goes to the one around it that does
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            // One second of main-looper time lets the tap's animations and posted work finish
            // before the started intent is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // a screen of the app that the tap opened is the one shown
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Takes the next intent started from this activity, or null when the tap started
            // nothing.
            android.content.pm.ResolveInfo target = next == null ? null
                    : activity.getPackageManager().resolveActivity(next, 0);
            if (target != null && target.activityInfo.packageName.equals(activity.getPackageName())) {
                // For an activity-alias, targetActivity names the real class, which is the one
                // that can be loaded; otherwise name is the class.
                String name = target.activityInfo.targetActivity != null ? target.activityInfo.targetActivity : target.activityInfo.name;
                activityClass = Class.forName(name).asSubclass(Activity.class);
                // The new screen is built from the very intent the tap sent, so its extras reach
                // it, and later taps look up views in this activity.
                activity = Robolectric.buildActivity(activityClass, next).setup().get();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            } else if (target != null) {
                // one handed to another app of the device
                System.out.println("intent: " + next.toUri(0) + " " + next.getExtras() + " to " + target.activityInfo.packageName);
            }
        }

        // All later layout, drawing and text printing use the window of the last activity shown.
        View decor = activity.getWindow().getDecorView();
        // lists and images load over HTTP as they are laid out: wait for the answers, at most 5 s
        for (int i = 0; i < 100; i++) {
            // A round counts as settled only if nothing was pending before the 200 ms idle and
            // nothing is still pending after it and a layout pass, since laying out lists can
            // queue new image requests. Each round also sleeps 50 ms so the server can answer, and
            // after 100 rounds the screen is taken anyway.
            boolean answered = pending.get() == 0;
            // While requests are pending, idleFor(0) runs only tasks already due without moving
            // the clock, so animations do not run ahead of the answers.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(answered ? 200 : 0));
            // 1080 by 1920 pixels is the configured 360dp by 640dp at xxhdpi's factor of 3.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            if (answered && pending.get() == 0) {
                break;
            }
            Thread.sleep(50);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named after the activity last shown, so after a tap that opened another screen the file
        // takes that screen's name.
        File out = new File("target/screens", activityClass.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            // The test fails if PNG encoding reports false, and the stream is closed either way.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        } finally {
            stream.close();
        }
        System.out.println("screen: " + out.getPath());
        // Only texts of views visible on screen are listed, in view-tree order.
        printTexts(decor);
        // A dialog has its own window outside the activity's decor view, so its texts are printed
        // separately; only the latest dialog is checked.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * an app of the device the launcher runs on, with one launcher activity
     */
    public static void installApp(String packageName, String label) {
        // The activity is <package>.Main, and it is added only if not already present.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo activityInfo = pm.addActivityIfNotPresent(component);
        // The label is set on both the activity and its application, so it shows whichever of the
        // two the app reads.
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        // its apk: a file of 4 MB a letter of the label, for the screens that show app sizes
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(apk, "rw")) {
            // label.length() << 22 is the number of letters times 4 MiB, so "Camera" gives 6 ×
            // 4,194,304 = 25,165,824 bytes. setLength sizes the file without writing data, and an
            // IO failure fails the setup.
            file.setLength((long) label.length() << 22);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Pointing publicSourceDir at this file lets code that sizes an app by its apk find it.
        pm.getInternalMutablePackageInfo(packageName).applicationInfo.publicSourceDir = apk.getPath();
    }

    /**
     * a system app of the device, with one activity taking the filter's intents
     */
    static void systemApp(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        // Implicit intents passed to startActivity resolve only to activities whose filter has the
        // DEFAULT category. The caller's filter object is changed in place.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * the rest of the device: a battery at 64% charging from the mains at
     * 35.0˚C, the two apps running, 4 GB of RAM with 1.5 GB free, 32 GB of storage with 12 GB free
     */
    static void deviceState() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // 64% on a scale of 100, charging on AC, at 350 tenths of a degree, that is 35.0 °C.
        battery(64, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 350);
        ActivityManager am = (ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Three running processes, each named by its package: the two installed apps and this app
        // itself.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.browser", 1001, new String[]{"com.example.browser"}),
                new ActivityManager.RunningAppProcessInfo("com.example.camera", 1002, new String[]{"com.example.camera"}),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1000, new String[]{app.getPackageName()})));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB in total; 3L << 29 is 3 × 512 MiB, that is 1.5 GiB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf(am).setMemoryInfo(memory);
        // 32 GB of storage with 12 GB free, in blocks of 4 KB
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 8 << 20, 3 << 20, 3 << 20);
    }

    /**
     * the theme and icon pack of src/test/themepack (Neon, com.example.neon; the build makes it
     * themepack.apk), installed with its resources
     */
    public static void installThemePack() throws Exception {
        // The apk is read from the root of the test classpath.
        String apk = new File(StartApp.class.getResource("/themepack.apk").toURI()).getPath();
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.pm.PackageInfo info = pm.getPackageArchiveInfo(apk, 0);
        // Both paths point at the archive before resources are created, since
        // getResourcesForApplication loads them from the application's source.
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.publicSourceDir = apk;
        android.content.res.Resources resources = pm.getResourcesForApplication(info.applicationInfo);
        shadowOf(pm).installPackage(info);
        // The resources are registered under the theme's package name, next to the installed
        // package info.
        ShadowPackageManager.resources.put(info.packageName, resources);
    }

    /**
     * the battery's state, as the system broadcasts it
     */
    static void battery(int level, int status, int plugged, int tenthsOfDegree) {
        // The broadcast is sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED still
        // receives it. A scale of 100 makes the level a percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
    }

    /**
     * a live wallpaper of the device: a service answering WallpaperService's intent
     */
    public static void installLiveWallpaper(String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Wallpaper");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The service is <package>.Wallpaper and carries the label; the filter lets a query for
        // WallpaperService.SERVICE_INTERFACE services find it.
        pm.addServiceIfNotPresent(component).nonLocalizedLabel = label;
        pm.addIntentFilterForService(component, new IntentFilter(WallpaperService.SERVICE_INTERFACE));
    }

    /**
     * A depth-first walk that stops at any view that is not shown or has no part inside the
     * visible area, so nothing under hidden or off-screen containers is printed; empty texts are
     * skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    @After
    public void stopServer() {
        // Null when the test failed before the server started.
        if (server != null) {
            server.stop();
        }
    }
}
