/*
 * Stand-in for the crash report service (not rebuilt here): logs the report.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "crash report", throwable);
    }
}
