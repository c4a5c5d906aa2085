/*
 * Opens an asset, decodes it with BitmapFactory and wraps the bitmap in a BitmapDrawable; every
 * failure becomes null.
 */
package com.zenrinor.launcher.theme.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * loads an image from a context's assets as a drawable
 */
public class AssetIconLoader {

    /**
     * the image at the asset path, or null when it is missing or not an image
     */
    public static Drawable loadDrawable(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode; passing the Resources lets the
            // drawable take the display density.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            Log.d("AssetIconLoader", "loadDrawable: " + path + " " + e.getMessage());
            return null;
        } finally {
            // in stays null when open threw, so only an opened stream is closed; a failure on
            // close is logged and does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("AssetIconLoader", "close: " + e.getMessage());
                }
            }
        }
    }
}
