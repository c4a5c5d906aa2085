/*
 * Wraps the system DownloadManager for theme and icon pack apks. Callers can first check that the
 * download manager is enabled and that storage has room; download then returns an id that
 * queryProgress, remove and openDownloadedFile take. An empty address never reaches the system: it
 * gets the fixed id NO_ADDRESS and a flag that makes it read as failed until removed, so callers
 * handle it like any other failed download.
 */
package com.zenrinor.launcher.theme.loader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.theme.clash_of_kings.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * downloads theme and icon pack apks through the system DownloadManager into the app's external
 * downloads folder
 */
public class ThemeDownloader {

    /**
     * Package whose enabled state decides isAvailable and whose settings page enable opens.
     */
    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    /**
     * the id of a download asked for with no address: it reads as failed until removed
     */
    private static final long NO_ADDRESS = -1;

    /**
     * Shared by every no-address download, since they all get the same id; volatile so a query on
     * another thread sees the latest set or clear.
     */
    private volatile boolean noAddressFailed;

    /**
     * a download's state as DownloadManager reports it; status 0 when it has no such download
     */
    public static class DownloadProgress implements Serializable {
        /**
         * Holds a DownloadManager STATUS_ constant such as STATUS_RUNNING or STATUS_FAILED.
         */
        public int status;
        public long downloadedBytes;
        /**
         * As reported by DownloadManager, which gives -1 while the size is still unknown.
         */
        public long totalBytes;
    }

    private final Context context;

    private final DownloadManager downloadManager;

    public ThemeDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * whether the system's download manager is enabled
     */
    public boolean isAvailable() {
        try {
            // The default and enabled states both count as available; only the three disabled
            // states do not.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // not a package of this device: the download manager is part of the system
            return true;
        }
    }

    /**
     * opens the download manager's settings page for the user to enable it
     */
    public void enable() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS_PACKAGE));
        BitmapUtils.startActivitySafely(context, intent);
    }

    /**
     * whether the external storage has room for a theme (20 MB)
     */
    public boolean hasEnoughSpace() {
        // 20L << 20 is 20 × 1,048,576 = 20,971,520 bytes, measured on the external storage root;
        // exactly that much counts as not enough.
        return Environment.getExternalStorageDirectory().getUsableSpace() > 20L << 20;
    }

    public void showStorageWarning() {
        Toast.makeText(context, R.string.theme_download_no_space, Toast.LENGTH_SHORT).show();
    }

    /**
     * queues the download of url as fileName; returns its id
     */
    public long download(String url, String title, String description, String fileName) {
        if (TextUtils.isEmpty(url)) {
            // Nothing is queued; the returned id makes later queries report failure.
            noAddressFailed = true;
            return NO_ADDRESS;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        // The file lands in getExternalFilesDir(DIRECTORY_DOWNLOADS)/fileName, a folder that
        // belongs to the app.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        return downloadManager.enqueue(request);
    }

    public DownloadProgress queryProgress(long downloadId) {
        DownloadProgress progress = new DownloadProgress();
        if (downloadId == NO_ADDRESS) {
            // Gives 0 after remove cleared the flag, the same as for an unknown download.
            progress.status = noAddressFailed ? DownloadManager.STATUS_FAILED : 0;
            return progress;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                // No row, such as for an unknown or removed id, leaves the status at 0 and both
                // byte counts at 0.
                if (cursor.moveToFirst()) {
                    progress.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    progress.downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    progress.totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }
            } finally {
                cursor.close();
            }
        }
        return progress;
    }

    /**
     * cancels the download and deletes what it wrote
     */
    public void remove(long downloadId) {
        if (downloadId == NO_ADDRESS) {
            // Clearing the flag makes later queries of NO_ADDRESS report status 0.
            noAddressFailed = false;
            return;
        }
        // DownloadManager stops the download if it is running and deletes its file.
        downloadManager.remove(downloadId);
    }

    /**
     * the finished download's file, or null when there is none
     */
    public InputStream openDownloadedFile(long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The local URI is a file URI whose path is opened directly; the caller owns the
                // returned stream and must close it, while the cursor is closed in finally after
                // the stream is built.
                return uri == null ? null : new FileInputStream(new File(Uri.parse(uri).getPath()));
            }
        } catch (FileNotFoundException e) {
            Log.d("ThemeDownloader", "openDownloadedFile: " + e.getMessage());
        } finally {
            cursor.close();
        }
        // Reached when no row exists, the row has no local URI, or the file is missing.
        return null;
    }
}
