/*
 * Checks a runtime permission and, when it is missing, starts the request through a support
 * Fragment.
 */
package com.zenrinor.launcher.util;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * true when the app holds the permission; otherwise asks for it through the fragment (the
     * answer comes to its onRequestPermissionsResult with requestCode) and returns false
     */
    public static boolean checkAndRequestPermission(Fragment fragment, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer comes later, so false means waiting for onRequestPermissionsResult, not a
        // denial.
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
