package com.zenrinor.launcher.swidget.speedup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * the device temperature, as the battery reports it
 */
public class TemperatureManager {

    private static TemperatureManager instance;

    private Context context;

    public static synchronized TemperatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new TemperatureManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * in degrees Celsius, from the last battery broadcast; 0 before the first
     */
    public float getCurrentTemperature() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0f;
        }
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
