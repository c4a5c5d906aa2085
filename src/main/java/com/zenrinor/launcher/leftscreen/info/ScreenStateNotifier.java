/*
 * Listens for battery change broadcasts from construction until unregister is called. Each
 * broadcast becomes a percentage, and the listener gets the intent together with an estimated time
 * per percent of drop. The last seen percentage, the time it changed and the estimate are stored
 * through Prefs under the app's preferences name, so they outlive this instance.
 */
package com.zenrinor.launcher.leftscreen.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.battery.utils.BatteryUtils;
import com.zenrinor.launcher.util.Prefs;

public class ScreenStateNotifier {
    private BroadcastReceiver batteryReceiver ;
    private ScreenStateListener listener ;

    public ScreenStateNotifier(final Context context, final ScreenStateListener screenListener){
        this.listener = screenListener;
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction() ;
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)){
                    int level = intent.getIntExtra("level",0);
                    int scale = intent.getIntExtra("scale",0);
                    int percent = BatteryUtils.getPercent(level,scale);
                    long averageTime = updateAverageTime(context,percent);

                    if (listener != null){
                        listener.onBatteryChanged(intent,averageTime);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver,filter);
    }

    /**
     * Records the time of every percentage change. Only when the level falls after a known earlier
     * change does it recompute the milliseconds per percent, as the elapsed time over the drop; a
     * rise or an unchanged level returns the stored value. changeTime is read before it is
     * overwritten, so a fall from 80 to 78 ten minutes (600000 ms) after the last change gives
     * 300000 ms per percent.
     */
    private long updateAverageTime(Context context,int percent){

        long currentTime = System.currentTimeMillis() ;
        int oldPercent = Prefs.getInt(context, AppConstants.getPrefsName(),"left_screen_battery_percent");
        long changeTime = Prefs.getLong(context, AppConstants.getPrefsName(),"last_battery_change_time");
        long averageTime = Prefs.getLong(context, AppConstants.getPrefsName(), "battery_average_time");

        if (percent != oldPercent){
            Prefs.put(context,AppConstants.getPrefsName(),"last_battery_change_time",currentTime);
            Prefs.put(context, AppConstants.getPrefsName(),"left_screen_battery_percent",percent);
        }

        if (percent < oldPercent && changeTime != 0){
            averageTime = (currentTime - changeTime) / (oldPercent - percent);
            Log.d("ScreenStateNotifier", "saveBatteryStatusToPreference: " + averageTime);
            Prefs.put(context,AppConstants.getPrefsName(), "battery_average_time",averageTime);
        }
        return averageTime ;
    }

    /**
     * Needs the context the receiver was registered on in the constructor.
     */
    public void unregister(Context context){
        if (batteryReceiver != null){
            context.unregisterReceiver(batteryReceiver);
        }
    }

    public interface ScreenStateListener{
        void onBatteryChanged(Intent intent,long time);
    }


}
