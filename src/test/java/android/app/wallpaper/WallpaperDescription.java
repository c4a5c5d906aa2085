/*
 * Test-runtime stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow
 * names: without it WallpaperManager fails under SDK 35 (NoClassDefFoundError).
 */
package android.app.wallpaper;

/**
 * Has no members: only its presence on the test classpath matters.
 */
public final class WallpaperDescription {
}
