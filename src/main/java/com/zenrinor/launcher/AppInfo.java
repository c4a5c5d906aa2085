/*
 * Carries one listed activity's title, component, launch intent, package, icon bitmap at the
 * loaded size and user, all set by the model's loadApps; the public fields stay mutable
 * afterwards.
 */
package com.zenrinor.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrinor.launcher.user.UserHandleWrapper;

/**
 * one launcher activity of an installed app
 */
public class AppInfo {

    public CharSequence title;

    public ComponentName componentName;

    public Intent intent;

    public String packageName;

    public Bitmap iconBitmap;

    public UserHandleWrapper user;

    /**
     * bytes the app takes, filled in by the screens that measure it
     */
    public long size;

    /**
     * set for apps the monitor tools leave alone
     */
    boolean excluded;

    public boolean isExcluded() {
        return excluded;
    }
}
