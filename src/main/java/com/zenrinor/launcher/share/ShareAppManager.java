/*
 * Lists the activities that accept ACTION_SEND with an image type, wraps them as ShareTarget with
 * their label and icon, and starts a share through a ShareHandle. Target building pads the list
 * with empty targets, and those send through the system chooser instead of a named activity. share
 * builds the message from a string resource holding the title and the package's store page
 * address, starts the handle, and returns it so the caller can cancel.
 */
package com.zenrinor.launcher.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.zenrinor.launcher.share.task.ShareHandle;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the apps an image can be shared to, and sharing a theme's image with its title to one of them
 */
public class ShareAppManager {

    private final Context context;

    public ShareAppManager(Context context) {
        this.context = context;
    }

    public List<ResolveInfo> queryApps() {
        // Flags 0, so every matching activity is returned, not only default ones.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * one target for each app, and empty ones to make at least the two the detail screen shows
     */
    public List<ShareTarget> buildTargets(List<ResolveInfo> apps) {
        PackageManager pm = context.getPackageManager();
        List<ShareTarget> targets = new ArrayList<ShareTarget>();
        for (ResolveInfo app : apps) {
            targets.add(new ShareTarget(app.loadLabel(pm), app.loadIcon(pm), app.activityInfo.packageName, app.activityInfo.name));
        }
        // With no apps found this adds two empty targets; with one app found, it adds one.
        while (targets.size() < 2) {
            targets.add(new ShareTarget(null, null, null, null));
        }
        return targets;
    }

    /**
     * downloads the image at url, then hands it with the title and the package's store link to the
     * target (to the system's chooser for an empty one); the handler gets 1 as it starts and 2
     * when it is over
     */
    public ShareHandle share(ShareTarget target, String title, int type, String pkgName, String url, Handler handler) {
        String text = context.getString(R.string.share_theme_text, title, "https://play.google.com/store/apps/details?id=" + pkgName);
        // An empty target passes null package and class names, which ShareHandle turns into a
        // chooser.
        ShareHandle handle = new ShareHandle(context, target.packageName, target.className, text, url, handler);
        handle.start();
        return handle;
    }
}
