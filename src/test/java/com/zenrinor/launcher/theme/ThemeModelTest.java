/*
 * Checks, under Robolectric, that one installed theme pack reads both as an IconPackThemeModel and
 * as ThemeResources. Before each test the theme root folder is removed, so the pack starts with no
 * files from earlier tests. For the icon pack, canShowPreview turns true only after
 * loadCustomIconMap has run. After that, icons come from the pack's own map and the scale from the
 * pack's factor string. ThemeResources reports needsReload only once the package is reinstalled
 * with a new version code.
 */
package com.zenrinor.launcher.theme;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;

import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeModelTest {

    private static final String NEON = "com.example.neon";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cleanFolders() {
        // Clearing the root before every test stops leftover preview or font files from meeting
        // the file checks near the end.
        ThemeDetailTest.deleteTree(new File(LauncherConfig.ThemePaths.ROOT_DIR));
    }

    @Test
    public void installedPackReadsAsIconPackAndAsTheme() throws Exception {
        StartApp.installThemePack();
        IconPackThemeModel pack = new IconPackThemeModel(app, NEON, "theme_type_icon_pack", true);
        assertEquals("Neon", pack.getTitle());
        assertFalse(pack.canShowPreview());
        // loadCustomIconMap reports success with true, and canShowPreview is true only after it
        // has run.
        assertTrue(pack.loadCustomIconMap());
        assertTrue(pack.canShowPreview());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        assertEquals(48, ((BitmapDrawable) pack.getIconDrawable(browser)).getBitmap().getWidth());
        // mapped to a drawable the pack lacks, or not mapped at all: no icon
        assertNull(pack.getIconDrawable(new ComponentName("com.example.mail", "com.example.mail.Main")));
        assertNull(pack.getIconDrawable(new ComponentName("com.example.maps", "com.example.maps.Main")));
        assertEquals(0.75f, pack.getIconScale(), 0f);
        // only a scale between 0 and 1 applies
        String[] factors = {"0.5", "1", "1.2", "0", "-0.5", "big", null};
        // The expected scale for the factor at the same index: 0.5 keeps its value, while 1, 1.2,
        // 0, -0.5, an unparsable string and null all give 1.
        float[] scales = {0.5f, 1f, 1f, 1f, 1f, 1f, 1f};
        for (int i = 0; i < factors.length; i++) {
            pack.getIconPackBean().factorStr = factors[i];
            // The factor string is the assertion message, so a failure names the input that broke
            // it.
            assertEquals(factors[i], scales[i], pack.getIconScale(), 0f);
        }
        assertTrue(new File(pack.getPreviewPath()).length() > 0);
        assertTrue(new File(pack.getFontPath()).isFile());
        assertTrue(pack.isEncrypted());

        ThemeResources theme = new ThemeResources(app, NEON);
        assertEquals(2, theme.getWallpaperIds().size());
        // ThemeResources gives 0.8, not the 0.75 the icon pack model gave for the same package, so
        // the two do not take the same factor.
        assertEquals(0.8f, theme.getIconScale(), 0f);
        assertTrue(theme.getIconDrawable(browser) != null);
        assertFalse(theme.needsReload());
        // an update of the package: its model is read again
        PackageInfo update = app.getPackageManager().getPackageInfo(NEON, 0);
        update.versionCode = 4;
        shadowOf(app.getPackageManager()).installPackage(update);
        assertTrue(theme.needsReload());
    }
}
