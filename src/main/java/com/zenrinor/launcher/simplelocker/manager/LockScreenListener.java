/*
 * Receives values that are already worked out: time and date as text ready to show, load and
 * temperature as whole numbers, and the raw battery intent for the listener to read what it needs.
 */
package com.zenrinor.launcher.simplelocker.manager;

import android.content.Intent;

/**
 * what LockScreenManager tells a lock screen
 */
public interface LockScreenListener {
    void onBatteryChanged(Intent batteryIntent);

    void onTimeChanged(String time);

    void onDateChanged(String date);

    /**
     * the CPU load in percent, read each minute
     */
    void onCpuUsageChanged(int cpuUsage);

    /**
     * the battery temperature in degrees Celsius, when it changes
     */
    void onTemperatureChanged(int temperature);
}
