/*
 * Writes a stream into a folder path or a bitmap into a folder of the external storage. Both
 * methods make the folder when missing and return the written File or null, removing a partial
 * file on failure; closeQuietly closes streams and only logs close errors.
 */
package com.zenrinor.launcher.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * copies the stream into dir/name, making dir when missing, and closes the stream; returns the
     * file, or null when it could not be written
     */
    public static File writeToFile(InputStream in, String dir, String name) {
        File folder = new File(dir);
        // The caller's stream is closed on this early return as well, so it is closed on every
        // path.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d("FileUtils", "writeToFile: cannot make " + dir);
            closeQuietly(in);
            return null;
        }
        File file = new File(folder, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            Log.d("FileUtils", "writeToFile: " + e.getMessage());
            // FileOutputStream created or truncated the file before the failure, so it is removed
            // rather than left looking written.
            file.delete();
            return null;
        } finally {
            // The input is closed before the output, and each close is guarded so one failing does
            // not skip the other.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * writes the bitmap as a JPEG into dir (a folder of the external storage, made when missing)
     * under name; returns the file, or null when it could not be written
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d("FileUtils", "saveBitmap: cannot make " + folder);
            return null;
        }
        File file = new File(folder, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 for JPEG; a false return from compress falls through to the delete
            // below, after finally has closed the stream.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return file;
            }
        } catch (IOException e) {
            Log.d("FileUtils", "saveBitmap: " + e.getMessage());
        } finally {
            closeQuietly(out);
        }
        file.delete();
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d("FileUtils", "close: " + e.getMessage());
            }
        }
    }
}
