/*
 * Gathers stateless static helpers the launcher calls: converting dp to pixels, drawing a drawable
 * into a square icon bitmap, and decoding a resource with power-of-two sampling. It also shows and
 * hides the soft keyboard, and checks whether a package is installed. The two start methods catch
 * a missing activity or a refused permission, log it, show a toast and return false instead of
 * throwing. Each method works only from its arguments.
 */
package com.zenrinor.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenrinor.theme.clash_of_kings.R;

public class BitmapUtils {

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        // applyDimension gives a float that is rounded to the nearest pixel: 48dp at density 1.5
        // is exactly 72, and 1dp at density 0.75 rounds up to 1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(dp, context.getResources().getDisplayMetrics());
    }

    /**
     * draws the drawable into a square bitmap of the given size
     */
    public static Bitmap createIconBitmap(Drawable icon, int size) {
        // ARGB_8888 keeps transparency around icon shapes; with a null drawable the result is a
        // fully transparent bitmap; size must be above zero for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (icon != null) {
            // the drawable is stretched to fill the whole square, whatever its own aspect.
            icon.setBounds(0, 0, size, size);
            icon.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /**
     * decodes the resource with the largest power-of-two sampling that keeps it at least the
     * asked size, then scales it to exactly that size; a zero side keeps the decoded one
     */
    public static Bitmap decodeScaledBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // the first pass fills only outWidth and outHeight without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opt);
        int sample = 1;
        // example: a 1000x800 resource asked at 200x150: with sample 1, 500 and 400 pass, so
        // sample becomes 2; then 250 and 200 pass, so it becomes 4; then 125 is below 200 and the
        // loop stops, decoding about 250x200.
        while (width > 0 && height > 0
                && opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        // decoding at a whole power-of-two factor saves memory while keeping at least the asked
        // size.
        opt.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opt);
        // a failed decode gives null; a zero or negative side skips the loop and scaling, so the
        // full-size decode is returned.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // filtering smooths the step from the sampled size to the exact one; the aspect ratio is
        // not kept when the asked sides differ from the decoded proportions.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void hideSoftInput(InputMethodManager inputMethodManager, View view) {
        // flags 0 hides the keyboard however it was shown; the view needs a window token, so it
        // must be attached.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(InputMethodManager inputMethodManager, View view) {
        // focus comes first because the input method shows only for the focused view;
        // SHOW_IMPLICIT lets the system decline.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        // the flag is added to the caller's own intent, so it stays on it after this call.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("BitmapUtils", "startActivitySafely: " + e.getMessage());
        } catch (SecurityException e) {
            Log.d("BitmapUtils", "startActivitySafely: " + e.getMessage());
        }
        // a missing activity and a refused permission both end here with the same toast and false,
        // so callers cannot tell them apart.
        Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("BitmapUtils", "startActivityForResultSafely: " + e.getMessage());
        } catch (SecurityException e) {
            Log.d("BitmapUtils", "startActivityForResultSafely: " + e.getMessage());
        }
        Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // flags 0 asks for basic package data only; an unknown package gives null instead of
            // an exception.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }
}
