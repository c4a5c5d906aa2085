/*
 * Opens the file at the path and hands the stream to WallpaperManager as the system wallpaper,
 * closing it even when setting fails; a missing file or a setStream failure throws IOException to
 * the caller.
 */
package com.zenrinor.launcher.util;

import android.app.WallpaperManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * sets an image file as the system wallpaper
 */
public class WallpaperSetter {

    public static void setWallpaper(Context context, String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            WallpaperManager.getInstance(context).setStream(in);
        } finally {
            in.close();
        }
    }
}
