/*
 * Registers a single receiver for battery changes and clock broadcasts as soon as it is built, and
 * pushes the current time and date at once. A battery intent is forwarded, and the temperature is
 * reported when its whole-degree value differs from the last one. Clock intents refresh time and
 * date, and the minute tick also reads the CPU load on a new thread, posting the result back
 * through a handler. unregister stops it all and must be called only once, since
 * unregisterReceiver throws for a receiver that is not registered.
 */
package com.zenrinor.launcher.simplelocker.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.zenrinor.launcher.battery.utils.BatteryUtils;
import com.zenrinor.launcher.tools.cpucooler.monitor.CpuLoadProvider;

/**
 * keeps a lock screen told of the battery, the time and date, the CPU load and the temperature
 * from its creation until unregister
 */
public class LockScreenManager {

    private final LockScreenListener listener;
    /**
     * Created on the constructing thread, so CPU results reach the listener on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    /**
     * MIN_VALUE means no reading yet, so the first battery intent always reports a temperature.
     */
    private int lastTemperature = Integer.MIN_VALUE;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                listener.onBatteryChanged(intent);
                // EXTRA_TEMPERATURE is in tenths of a degree and the division truncates: 374 and
                // 379 both give 37, so changes within a degree are not reported.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                if (temperature != lastTemperature) {
                    lastTemperature = temperature;
                    listener.onTemperatureChanged(temperature);
                }
            } else {
                // a minute passed, or the clock, time zone or date was changed
                listener.onTimeChanged(BatteryUtils.getTimeText(context));
                listener.onDateChanged(BatteryUtils.getDateText(context));
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    // Only on the minute tick, so the load is sampled about once a minute and not
                    // on manual clock changes.
                    readCpuUsage();
                }
            }
        }
    };

    public LockScreenManager(Context context, LockScreenListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // the sticky battery state comes to the receiver right after this
        context.registerReceiver(receiver, filter);
        listener.onTimeChanged(BatteryUtils.getTimeText(context));
        listener.onDateChanged(BatteryUtils.getDateText(context));
    }

    private void readCpuUsage() {
        new Thread() {
            @Override
            public void run() {
                // The reading is scaled by 100 and truncated to a percent; for example, 0.456
                // gives 45.
                final int usage = (int) (CpuLoadProvider.getCpuUsage() * 100);
                // The read happens off the handler's thread, and only the callback is posted back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCpuUsageChanged(usage);
                    }
                });
            }
        }.start();
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
        // Drops CPU results that were posted but not yet delivered.
        handler.removeCallbacksAndMessages(null);
    }
}
