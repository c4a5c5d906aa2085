/*
 * checks the theme and icon pack detail screens against a stub catalog server, with a Launcher
 * running so an applied pack can be checked on its dock, its font and the current theme. Each test
 * starts from an empty theme root and a new server. Downloads are driven by hand: the request the
 * screen enqueued in ShadowDownloadManager gets its sizes and status set, and finishDownload
 * copies the themepack.apk resource to its destination. Helpers wait for screen text and for Timer
 * threads to end, because the screens poll download progress with timers.
 */
package com.zenrinor.launcher.theme;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.StartApp;
import com.zenrinor.launcher.preference.IconLayoutManager;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.data.ThemeDataManager;
import com.zenrinor.launcher.theme.data.ThemeManager;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;
import com.zenrinor.launcher.theme.iconpack.IconPackFavoriteActivity;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.stubserver.StubServer;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.zenrinor.launcher.theme.WallpaperStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailTest {

    /**
     * the pkgName of every bean and intent extra here, and the name of every downloaded apk
     */
    private static final String NEON = "com.example.neon";

    /**
     * the recommended titles in screen order; the tests wait for the third to fill before reading
     * all three
     */
    private static final int[] TITLES = {R.id.title_one, R.id.title_two, R.id.title_three};

    /**
     * installed by the first test, which expects it at the first place of the launcher dock
     */
    private static final ComponentName BROWSER = new ComponentName("com.example.browser", "com.example.browser.Main");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * replaced in every setUp and stopped after every test
     */
    private StubServer server;

    /**
     * kept running through a test so that the apply intent can be handed to it with newIntent
     */
    private ActivityController<Launcher> launcher;

    @Before
    public void setUp() throws Exception {
        // the theme folders are fixed at their first use: no test finds another's files there
        deleteTree(new File(LauncherConfig.ThemePaths.ROOT_DIR));
        // serves the files of stubs/catalog; its address is also the base of the thumbnail URL
        // that neon sets
        server = StubServer.start(new File("stubs/catalog"));
        // points ImageLoaderHelper's requests at this run's server
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server.getUrl());
        // these tests have the screens write apks, shares and thumbnails under external storage
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no Play Store on this device
        shadowOf(app).checkActivities(true);
        // built after the folders are cleared and the server is set, so the launcher starts on
        // this test's state
        launcher = Robolectric.buildActivity(Launcher.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * removes the children before their folder, since File.delete fails on a non-empty directory;
     * listFiles is null for a plain or missing file, so the loop does nothing then and a missing
     * root is a quiet no-op
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    /**
     * Neon as the theme service offers it (the pack of src/test/themepack)
     */
    private <T extends IconPackBean> T neon(T bean) {
        bean.pkgName = NEON;
        bean.title = "Neon";
        bean.downloadNum = "42";
        bean.gpUrl = "market://details?id=" + NEON;
        // ShadowDownloadManager only records a request and downloads nothing, so this address is
        // never fetched; finishDownload supplies the apk
        bean.zipUrl = "http://api.themes.example:3001/apk/" + NEON + ".apk";
        // a modifiable one-element list of a stub-served image; tests set it to null to leave a
        // pack without thumbnails
        bean.thumbnails = new ArrayList<>(Arrays.asList(server.getUrl() + "/images/theme_ember_1.png"));
        return bean;
    }

    private static <T extends Activity> T start(Class<T> type, String pkgName) {
        // every detail screen finds its pack by the pkgName extra; setup takes it through create,
        // start and resume
        return Robolectric.buildActivity(type, new Intent().putExtra("pkgName", pkgName)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * waits until the view shows the text (with null: any text)
     */
    private static void waitForText(final View root, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected == null ? !text(root, id).isEmpty() : text(root, id).equals(expected);
            }
        });
    }

    private static ShadowDownloadManager.ShadowRequest lastDownload() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest last = null;
        // scans request ids 0 to 9 and keeps the highest one found, which is the latest enqueue
        // only while ids rise with each enqueue and stay below 10; null when nothing was enqueued,
        // which the Play Store test relies on
        for (long id = 0; id < 10; id++) {
            last = manager.getRequest(id) != null ? shadowOf(manager.getRequest(id)) : last;
        }
        return last;
    }

    /**
     * the download ends well: the file DownloadManager wrote is the pack's apk
     */
    private static void finishDownload(Activity activity) throws Exception {
        ShadowDownloadManager.ShadowRequest request = lastDownload();
        File file = new File(request.getDestination().getPath());
        // the request's folder may not exist yet, and Files.copy without options also needs the
        // target file to be absent
        file.getParentFile().mkdirs();
        Files.copy(new File(StartApp.class.getResource("/themepack.apk").toURI()).toPath(), file.toPath());
        // the Apply label is the sign that the screen saw the success and finished with the file
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitForText(activity.getWindow().getDecorView(), R.id.controlBtn, "Apply");
    }

    /**
     * waits until no timer started since those given runs
     */
    private static void waitForTimersGone(final Set<Thread> before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getAllStackTraces holds only live threads, and java.util.Timer names its threads
                // Timer- plus a number, so a new one vanishing means that timer ended
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * a download that ends with that status, one cancelled from its dialog and one still running
     * when the screen closes: none goes on polling its progress
     */
    private static void assertPollingStops(ActivityController<?> detail, int status) throws Exception {
        // taken before the first click, so every timer this screen starts counts as new
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View control = detail.get().findViewById(R.id.controlBtn);
        control.performClick();
        // the first run ends with the given status; the label must return to Download and its
        // timer must end
        lastDownload().setStatus(status);
        waitForText(control.getRootView(), R.id.controlBtn, "Download");
        waitForTimersGone(before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        control.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForText(control.getRootView(), R.id.controlBtn, "Download");
        waitForTimersGone(before);
        // the third run is left going while the screen is torn down
        control.performClick();
        detail.pause().stop().destroy();
        waitForTimersGone(before);
    }

    private void applyThroughLauncher(Activity detail) {
        detail.findViewById(R.id.controlBtn).performClick();
        // applying goes through the launcher: the detail screen only starts it with the
        // theme_apply extra
        Intent relaunch = shadowOf(detail).getNextStartedActivity();
        assertEquals(NEON, relaunch.getStringExtra("theme_apply"));
        launcher.newIntent(relaunch);
        // newIntent is handled on the main looper, so idling runs it before the current theme is
        // read
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NEON, AppConstants.getInstance(app).getThemeManager().getCurrentTheme());
    }

    private static View firstItem(Activity grid) {
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recyclerview);
        // a RecyclerView creates no child views before a layout pass, so one is forced at 1080 by
        // 1920 to make row 0 exist
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0).findViewById(R.id.niv_one);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void installedThemeShowsWallpapersAndRecommendedOthersAndIsAppliedByTheLauncher() throws Exception {
        StartApp.installThemePack();
        StartApp.installApp(BROWSER.getPackageName(), "Browser");
        ThemeDetailActivity neon = start(ThemeDetailActivity.class, NEON);
        // the installed Neon gives the pager two pages
        assertEquals(2, ((ViewPager) neon.findViewById(R.id.viewpager)).getAdapter().getCount());
        // the third title filling marks the recommendations as loaded
        waitForText(neon.getWindow().getDecorView(), TITLES[2], null);
        // the English themes of each tag: four dark, four light
        HashSet<String> dark = new HashSet<>(Arrays.asList("Aurora", "Midnight", "Ember", "Nebula"));
        HashSet<String> light = new HashSet<>(Arrays.asList("Blossom", "Meadow", "Coral", "Frost"));
        String picked = text(neon, TITLES[0]);
        // the first recommendation's name tells which tag's list the service answered with
        HashSet<String> sameTag = dark.contains(picked) ? dark : light;
        neon.findViewById(R.id.theme_recommended_one).performClick();
        // the recommendation's click is replayed as a new detail screen built from the intent it
        // started
        Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class, shadowOf(neon).getNextStartedActivity()).setup().get();
        assertEquals(picked, text(detail, R.id.title));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        waitForText(detail.getWindow().getDecorView(), TITLES[2], null);
        // the service answers the four themes of the picked one's tag: the three shown are the others
        sameTag.remove(picked);
        assertEquals(sameTag, new HashSet<>(Arrays.asList(text(detail, TITLES[0]), text(detail, TITLES[1]), text(detail, TITLES[2]))));

        assertEquals("Apply", text(neon, R.id.controlBtn));
        applyThroughLauncher(neon);
        // the running launcher draws Browser, in its dock, with Neon's icon, a plain magenta
        View browser = ((ViewGroup) launcher.get().findViewById(R.id.hotseat)).getChildAt(0);
        // index 1 is the top drawable of the dock's text view, and its centre pixel is the one
        // checked
        Bitmap icon = ((BitmapDrawable) ((TextView) browser).getCompoundDrawables()[1]).getBitmap();
        assertEquals(0xFFFF00C8, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // and its search page has Neon's font
        Typeface font = FontManager.getInstance(app).getTypeface();
        assertNotNull(font);
        assertEquals(font, ((TextView) launcher.get().findViewById(R.id.search_cancel)).getTypeface());
        // new screens of either kind now mark Neon as the theme in use
        assertEquals("Using", text(start(ThemeDetailActivity.class, NEON), R.id.controlBtn));
        assertEquals("Using", text(start(IconPackDetailActivity.class, NEON), R.id.controlBtn));
    }

    @Test
    public void themeDownloadKeepsTheApkAndItsWallpaper() throws Exception {
        // Neon is known here only as a favourite bean and is not installed
        ThemeDataManager.getInstance(app).addFavorite(neon(new ThemeBean()));
        Activity detail = start(ThemeDetailActivity.class, NEON);
        detail.findViewById(R.id.controlBtn).performClick();
        // the label changes at the click, before the test sets any status
        assertEquals("Downloading", text(detail, R.id.controlBtn));
        finishDownload(detail);
        assertTrue(new File(LauncherConfig.ThemePaths.THEME_DIR, NEON + ".apk").isFile());
        // the download leaves the favourite in place
        assertTrue(FavoriteManager.getInstance(app).isFavorite(NEON));
        applyThroughLauncher(detail);
        // read from the downloaded apk: the theme isn't installed
        assertNotNull(AppConstants.getInstance(app).getThemeManager().loadTheme(NEON).getIconDrawable(BROWSER));
    }

    @Test
    public void shareHandsTheImageToTheChosenAppAndTheGuideCanBeTurnedOff() throws Exception {
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        // a resolvable ACTION_SEND target for images; an implicit start only matches an activity
        // whose filter has CATEGORY_DEFAULT
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger).nonLocalizedLabel = "Messenger";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, filter);
        ThemeBean theme = neon(new ThemeBean());
        theme.themeCover = server.getUrl() + "/images/theme_ember.png";
        // marked downloaded with a cover from the stub server, and the share below must write a
        // non-empty share.jpg
        ThemeDataManager.getInstance(app).markDownloaded(theme);
        final Activity detail = start(ThemeDetailActivity.class, NEON);
        assertEquals("Messenger", text(detail, R.id.share_text1));
        detail.findViewById(R.id.line_share1).performClick();
        // the share starts its activity after the click returns, so the test waits for it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Neon"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ZenriNor/share/share.jpg").length() > 0);

        // favouring shows the share guide until it is turned off
        detail.findViewById(R.id.favorite).performClick();
        View guide = detail.findViewById(R.id.share_bottom_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // ticking the check before cancelling is what turns the guide off in IconLayoutManager
        detail.findViewById(R.id.show_share_check).performClick();
        detail.findViewById(R.id.btn_cancel_share).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(IconLayoutManager.getInstance().isShareGuideEnabled());
    }

    @Test
    public void favouriteIconPackOpensFromTheGridAndDownloadsThroughItsStates() throws Exception {
        ActivityController<IconPackFavoriteActivity> grid = Robolectric.buildActivity(IconPackFavoriteActivity.class).setup();
        assertEquals(View.VISIBLE, grid.get().findViewById(R.id.empty_list).getVisibility());
        ThemeManager.getInstance(app).addFavorite(neon(new IconPackBean()));
        // the grid shows the new favourite only after a pause and resume
        grid.pause().resume();
        assertEquals(View.GONE, grid.get().findViewById(R.id.empty_list).getVisibility());
        firstItem(grid.get()).performClick();
        Activity detail = Robolectric.buildActivity(IconPackDetailActivity.class,
                shadowOf(grid.get()).getNextStartedActivity()).setup().get();
        assertEquals("Neon", text(detail, R.id.title));

        // without a Play Store, the pack downloads here
        detail.findViewById(R.id.controlBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View progress = dialog.getWindow().getDecorView();
        ShadowDownloadManager.ShadowRequest first = lastDownload();
        // 2048000 and 512000 bytes over 1024 give 2000KB and 500KB, and 512000 of 2048000 is 25%
        first.setTotalSize(2048000);
        first.setBytesSoFar(512000);
        first.setStatus(DownloadManager.STATUS_RUNNING);
        waitForText(progress, R.id.status, "500KB/2000KB");
        assertEquals("25%", text(progress, R.id.percent));
        // a zero total must show 0% rather than fail on a division by zero
        first.setTotalSize(0);
        first.setBytesSoFar(0);
        waitForText(progress, R.id.status, "0KB/0KB");
        assertEquals("0%", text(progress, R.id.percent));
        first.setStatus(DownloadManager.STATUS_FAILED);
        waitForText(detail.getWindow().getDecorView(), R.id.controlBtn, "Download");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.retry_message).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // the positive button, then a new click that enqueues a second request, which lastDownload
        // then returns
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        detail.findViewById(R.id.controlBtn).performClick();
        finishDownload(detail);
        assertTrue(new File(LauncherConfig.ThemePaths.ICON_PACK_DIR, NEON + ".apk").isFile());
        // applied from the downloaded apk: the pack isn't installed
        applyThroughLauncher(detail);
        assertTrue(AppConstants.getInstance(app).getThemeManager().loadTheme(NEON) instanceof IconPackThemeModel);
    }

    @Test
    public void downloadsStopPollingWhenTheyFailPauseAreCancelledOrTheScreenCloses() throws Exception {
        ThemeManager.getInstance(app).addFavorite(neon(new IconPackBean()));
        // the icon pack's first run fails and the theme's pauses; both must return to Download
        assertPollingStops(Robolectric.buildActivity(IconPackDetailActivity.class, new Intent().putExtra("pkgName", NEON)).setup(), DownloadManager.STATUS_FAILED);
        ThemeDataManager.getInstance(app).addFavorite(neon(new ThemeBean()));
        assertPollingStops(Robolectric.buildActivity(ThemeDetailActivity.class, new Intent().putExtra("pkgName", NEON)).setup(), DownloadManager.STATUS_PAUSED);
    }

    @Test
    public void packWithoutDownloadAddressEndsAsAFailedDownload() throws Exception {
        IconPackBean pack = neon(new IconPackBean());
        // with no zipUrl the screen must reach the failed state and its retry message without the
        // test setting any status
        pack.zipUrl = null;
        ThemeManager.getInstance(app).addFavorite(pack);
        Activity detail = start(IconPackDetailActivity.class, NEON);
        detail.findViewById(R.id.controlBtn).performClick();
        waitForText(detail.getWindow().getDecorView(), R.id.controlBtn, "Download");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.retry_message).getVisibility());
    }

    @Test
    public void playStoreOpensFirstAndFavouriteKeepsTheFirstThumbnail() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // a Play Store that resolves market links; with it present, the click opens it in place of
        // a download
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        ThemeManager.getInstance(app).markDownloaded(neon(new IconPackBean()));
        Activity detail = start(IconPackDetailActivity.class, NEON);
        detail.findViewById(R.id.controlBtn).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertEquals("market://details?id=" + NEON, opened.getDataString());
        // no request was enqueued at all
        assertNull(lastDownload());

        detail.findViewById(R.id.favorite).performClick();
        // the favourite writes its first thumbnail here after the click returns, hence the wait
        final File thumbnail = new File(LauncherConfig.ThemePaths.iconPackPreviewDir, NEON + "_thumbnail.png");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.isFile();
            }
        });
        assertEquals(thumbnail.getPath(), ThemeManager.getInstance(app).getFavorites().get(0).thumbnailLocalPath);
        detail.findViewById(R.id.favorite).performClick();
        // unfavouring removes the entry and deletes the saved thumbnail
        assertTrue(ThemeManager.getInstance(app).getFavorites().isEmpty());
        assertFalse(thumbnail.exists());
    }

    @Test
    public void installedThemeWithoutThumbnailsIsFavouredWithItsCover() throws Exception {
        StartApp.installThemePack();
        // the installed pack comes with no thumbnails, and favouring must still store it
        start(ThemeDetailActivity.class, NEON).findViewById(R.id.favorite).performClick();
        assertTrue(ThemeDataManager.getInstance(app).isFavorite(NEON));
    }

    @Test
    public void favouriteWithoutThumbnailsShowsThePackRendered() throws Exception {
        StartApp.installThemePack();
        IconPackBean pack = neon(new IconPackBean());
        pack.thumbnails = null;
        ThemeManager.getInstance(app).addFavorite(pack);
        ImageView image = (ImageView) firstItem(Robolectric.buildActivity(IconPackFavoriteActivity.class).setup().get());
        // with no thumbnails, the grid item holds the pack drawn as a bitmap half the screen wide
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
