/*
 * Drives the switch-wallpaper widget on a freshly built Launcher. A tap on shuffle fetches a
 * wallpaper from a StubServer whose URL is set through ImageLoaderHelper's property, and the
 * helpers wait until both the widget's animation and SwitchWallpaperManager's switching are over.
 * The wallpaper is read back through StartApp's shadow, which wraps the stored bitmap in a
 * BitmapDrawable. The tests cover keep and undo after a good shuffle, a blocked storage folder, an
 * unreachable server and a catalog entry without an image, checking the status text and whether
 * keep is enabled.
 */
package com.zenrinor.launcher.swidget;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.StartApp;
import com.zenrinor.launcher.swidget.switchwallpaper.SwitchWallPaperLayout;
import com.zenrinor.launcher.swidget.switchwallpaper.SwitchWallpaperManager;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.stubserver.StubServer;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.zenrinor.launcher.theme.WallpaperStoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.ShadowWallpaperDrawable.class)
public class SwitchWallpaperTest {

    private static boolean wallpaperIsBlue() {
        Drawable wallpaper = WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).getDrawable();
        // Samples the pixel at (5, 5) with a margin on each channel, so slight changes to the blue
        // that was set still count. The cast relies on the configured shadow returning a
        // BitmapDrawable.
        int color = ((BitmapDrawable) wallpaper).getBitmap().getPixel(5, 5);
        return Color.red(color) < 10 && Color.green(color) < 10 && Color.blue(color) > 245;
    }

    private static SwitchWallPaperLayout shuffle(String server) throws Exception {
        // Each call builds a new Launcher, and so a new widget.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        return shuffle((SwitchWallPaperLayout) launcher.findViewById(R.id.switch_wallpaper_widget), server);
    }

    private static SwitchWallPaperLayout shuffle(final SwitchWallPaperLayout widget, String server) throws Exception {
        // Set before the tap because the widget's request goes to whatever this property holds,
        // which also lets the same widget be pointed at another server.
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server);
        widget.findViewById(R.id.switch_wallpaper_shuffle).performClick();
        // The tap must start the animation at once; the wait then ends only when the widget has
        // stopped and the shared manager reports no switch in progress.
        assertTrue(widget.isAnimating());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !widget.isAnimating() && !SwitchWallpaperManager.getInstance().isWallpaperSwitching();
            }
        });
        return widget;
    }

    private static String status(SwitchWallPaperLayout widget) {
        return ((TextView) widget.findViewById(R.id.switch_wallpaper_status)).getText().toString();
    }

    @Test
    public void shuffleAppliesARandomWallpaperKeepSavesItAndUndoRestoresThePreviousOneAndTurnsKeepOff() throws Exception {
        Bitmap blue = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(blue);
        StubServer server = StubServer.start(new File("stubs/catalog"));
        try {
            SwitchWallPaperLayout widget = shuffle(server.getUrl());
            // An empty status is what a successful shuffle leaves.
            assertEquals("", status(widget));
            // one of the catalog's wallpapers, none of them blue
            assertFalse(wallpaperIsBlue());

            View keep = widget.findViewById(R.id.switch_wallpaper_keep);
            assertTrue(keep.isEnabled());
            keep.performClick();
            File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorite_wallpapers");
            // Keep writes two entries into favorite_wallpapers in the app's files folder.
            assertEquals(2, kept.list().length);

            // undo puts the previous wallpaper back on a thread of its own
            widget.findViewById(R.id.switch_wallpaper_undo).performClick();
            // Undo returns at once, so the test waits until the blue bitmap is back.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return wallpaperIsBlue();
                }
            });
            // the undone wallpaper is not to be kept
            assertFalse(keep.isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aWallpaperTheStorageCannotHoldIsAFailedShuffleAndKeepSavesNothing() throws Exception {
        // a file stands where the widget's folder goes
        assertTrue(new File(Environment.getExternalStorageDirectory(), SwitchWallpaperManager.CACHE_PATH).createNewFile());
        // With a plain file at CACHE_PATH, the widget's folder cannot be made there, so the
        // download has nowhere to be stored and the shuffle fails.
        StubServer server = StubServer.start(new File("stubs/catalog"));
        try {
            SwitchWallPaperLayout widget = shuffle(server.getUrl());
            assertEquals("Download failed, try again", status(widget));
            View keep = widget.findViewById(R.id.switch_wallpaper_keep);
            assertFalse(keep.isEnabled());
            // The click is made on the disabled keep anyway; File.list gives null because
            // favorite_wallpapers was never created.
            keep.performClick();
            assertNull(new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorite_wallpapers").list());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failuresShowTheirTextOnTheWidgetAndTurnKeepOff() throws Exception {
        // a good shuffle, then the service down on the same widget: the failed wallpaper is not to be kept
        StubServer good = StubServer.start(new File("stubs/catalog"));
        SwitchWallPaperLayout widget;
        try {
            // The widget outlives this server, which is stopped before the next shuffle.
            widget = shuffle(good.getUrl());
        } finally {
            good.stop();
        }
        View keep = widget.findViewById(R.id.switch_wallpaper_keep);
        assertTrue(keep.isEnabled());
        // The same widget is now pointed at an address this test never serves. The failure turns
        // off keep, which the good shuffle had enabled.
        assertEquals("No internet connection", status(shuffle(widget, "http://127.0.0.1:9")));
        assertFalse(keep.isEnabled());

        // the service answers a wallpaper without an image
        File catalog = Files.createTempDirectory("catalog").toFile();
        // images stays empty, so the listed wallpaper w9 has no image file to download.
        new File(catalog, "images").mkdir();
        new File(catalog, "wallpapers").mkdir();
        Files.write(new File(catalog, "wallpapers/wallpapers.json").toPath(),
                "[{\"id\": \"w9\", \"title\": \"No image\", \"date\": \"2017-01-01\", \"downloads\": 1}]".getBytes());
        StubServer server = StubServer.start(catalog);
        try {
            // A new Launcher is built here, so this widget has no earlier good shuffle.
            assertEquals("Download failed, try again", status(shuffle(server.getUrl())));
        } finally {
            server.stop();
        }
    }
}
