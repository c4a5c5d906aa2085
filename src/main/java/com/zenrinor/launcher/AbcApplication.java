/*
 * Installs MultiDex before other code loads, then starts Branch, analytics, app constants and leak
 * watching, and sets a process-wide crash handler. The handler reports each uncaught exception to
 * Firebase Crash. It relaunches the app only if the last saved restart was more than a minute ago;
 * otherwise it exits.
 */
package com.zenrinor.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.format.DateUtils;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.battery.utils.BatteryPrefs;
import com.google.firebase.crash.FirebaseCrash;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.branch.referral.Branch;

public class AbcApplication extends Application {

    private RefWatcher refWatcher;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // A failure stops startup here with its cause, not later as a missing class.
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            throw new IllegalStateException("MultiDex install failed", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Branch.getAutoInstance(getApplicationContext());

        Analytics.init(getApplicationContext());

        AppConstants.getInstance(this);

        // The previous default handler is not kept or called.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        refWatcher = LeakCanary.install(this);
    }

    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            FirebaseCrash.report(e);

            // Restart at most once per minute, otherwise exit
            if (canRestart()) {
                // The time is saved before restarting, so a crash within a minute of this restart
                // exits instead of looping.
                BatteryPrefs.putLong(getApplicationContext(), "restart_time", System.currentTimeMillis());
                restartApp();
            } else {
                System.exit(0);
            }
        }
    };

    private boolean canRestart() {
        // With no saved time the default of 0 makes the difference very large, so the first crash
        // allows a restart. A crash 30000 ms after the last restart is not above 60000, so the
        // process exits.
        long lastRestartTime = BatteryPrefs.getLong(getApplicationContext(), "restart_time", 0L);
        long timeDiff = System.currentTimeMillis() - lastRestartTime;

        return timeDiff > DateUtils.MINUTE_IN_MILLIS;
    }

    public void restartApp() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed because this is started from the application rather
        // than an activity; the process is then killed.
        intent.setClassName(getPackageName(), getPackageName() + ".ZenriNor");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
