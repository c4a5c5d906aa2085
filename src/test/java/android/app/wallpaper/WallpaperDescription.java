/*
 * Stand-in for Android 16's WallpaperDescription, absent from SDK 35: Robolectric's
 * ShadowWallpaperManager names it, and without it WallpaperManager fails to load in tests.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
