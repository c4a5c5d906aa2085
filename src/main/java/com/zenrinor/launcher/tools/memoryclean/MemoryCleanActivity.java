/*
 * Runs a memory clean-up screen: the radar animates for SCAN_MILLIS, then a delayed runnable on
 * the UI thread kills background apps through MemoryManager, stops the radar and shows the memory
 * freed, the number of apps killed and the memory in use. It stamps clear_time in the app's
 * preferences, and onDestroy cancels the runnable and stops the radar if the screen closes early.
 */
package com.zenrinor.launcher.tools.memoryclean;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.leftscreen.info.MemoryStats;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.tools.memoryclean.view.RadarView;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.List;

/**
 * the memory clean: the radar scans, then the background apps are killed, what that freed is shown
 * and the clean-up time is recorded under clear_time
 */
public class MemoryCleanActivity extends AppCompatActivity {

    static final long SCAN_MILLIS = 2000;

    private final Handler handler = new Handler();
    private RadarView radarView;
    private TextView statusText;

    private final Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            MemoryManager manager = new MemoryManager(MemoryCleanActivity.this);
            // Available memory is read before and after the kill, and the freed amount is their
            // difference; a drop shows as 0, so 800 before and 950 after gives 150, while 800 then
            // 780 gives 0.
            long availBefore = manager.getAvailMemory();
            List<String> killed = manager.killBackgroundApps();
            long freed = Math.max(0, manager.getAvailMemory() - availBefore);
            Prefs.putLong(getApplicationContext(), AppConstants.getPrefsName(), "clear_time", System.currentTimeMillis());
            radarView.stopScan();
            statusText.setText(getString(R.string.memory_clean_result, MemoryStats.formatSize(freed, false),
                    killed.size(), manager.getRunMemoryPercent()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        radarView = (RadarView) findViewById(R.id.memory_clean_radar);
        statusText = (TextView) findViewById(R.id.memory_clean_status);
        radarView.startScan();
        handler.postDelayed(cleanRunnable, SCAN_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(cleanRunnable);
        // Stopped here as well because the radar keeps scanning until the runnable runs, and a
        // removed runnable never does.
        radarView.stopScan();
    }
}
